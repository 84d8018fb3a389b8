#!/bin/bash
# Run by Maven in the initialize phase (pom.xml, maven-antrun-plugin):
# 1. unpacks the support-library AARs that maven-dependency-plugin copied to target/aar, puts their
#    classes into target/classes and runs aapt over the app's and the AARs' resources to make R and
#    target/resources.ap_;
# 2. builds the native engine stand-in (stubs/native) with gcc under every name LibInfoTool loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/generated-sources/r $T/aar-x $T/native

res_args=()
packages=()
for aar in $T/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar-x/$name
    if [[ ! -d $dir || $aar -nt $dir ]]; then
        rm -rf "$dir"; mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        [[ -f $dir/classes.jar ]] && unzip -q -o "$dir/classes.jar" -d $T/classes -x 'META-INF/*'
    fi
    if [[ -d $dir/res ]] && [[ -n $(ls -A "$dir/res") ]]; then
        res_args+=(-S "$dir/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        packages+=("$pkg")
    fi
done
extra=$(IFS=:; echo "${packages[*]}"):com.zalrivo.basewidget:com.zalrivo.pdfpreview
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$extra"

# Native engine stand-in: one library, installed under each name that LibInfoTool loads.
java_home=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
so=$T/native/libengine_stub.so
if [[ ! -f $so ]] || [[ -n $(find stubs/native -newer $so -type f) ]]; then
    gcc -shared -fPIC -O1 -I"$java_home/include" -I"$java_home/include/linux" \
        -o $so stubs/native/*.c
fi
for lib in stlport_shared PubFunctional zalrivo_bluetooth passthru Comm ZalrivoXmlProtol Client_Tcp \
           updateJni j2534 DiagDas base_lib AutoVIN PublicBase bmw_prog_frame; do
    cp -f $so $T/native/lib$lib.so
done
