#!/bin/bash
# Developer check: compiles the whole tree (src/main/java, stubs/java, R) with javac into a private
# folder, without touching target/, so that several people can check at once.
#   bash build/devcheck.sh [NAME]   ->  /tmp/devcheck-NAME/errors.log and a per-file error count
# Needs one `mvn -q initialize` run first (target/classes holds the AARs' classes).
set -u
cd "$(dirname "$0")/.."
name=${1:-$USER}
out=/tmp/devcheck-$name
rm -rf "$out/classes"; mkdir -p "$out/classes" "$out/r"
[[ -f /tmp/devcheck-cp.txt ]] || mvn -q -B dependency:build-classpath -Dmdep.outputFile=/tmp/devcheck-cp.txt >/dev/null
packages=$(for m in target/aar-x/*/AndroidManifest.xml; do d=$(dirname $m); [[ -d $d/res ]] && sed -n 's/.*package="\([^"]*\)".*/\1/p' $m | head -1; done | paste -sd:)
res_args=$(for d in target/aar-x/*/res; do echo -n "-S $d "; done)
mkdir -p "$out/r.new"; if aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res $res_args \
    -I /usr/share/android-framework-res/framework-res.apk -J "$out/r.new" \
    --extra-packages "$packages:com.zalrivo.basewidget:com.zalrivo.pdfpreview" >"$out/aapt.log" 2>&1; then
    rm -rf "$out/r"; mv "$out/r.new" "$out/r"; mkdir -p /tmp/devcheck-last-r; cp -r "$out/r/." /tmp/devcheck-last-r/
else
    echo "aapt FAILED (using the last good R): see $out/aapt.log"; head -5 "$out/aapt.log"
    rm -rf "$out/r"; cp -r /tmp/devcheck-last-r "$out/r" 2>/dev/null || mkdir -p "$out/r"
fi
find src/main/java stubs/java "$out/r" -name '*.java' >"$out/files.txt"
javac -nowarn -encoding UTF-8 -source 8 -target 8 -Xmaxerrs 100000 -XDshould-stop.ifError=FLOW \
    -d "$out/classes" -cp "$(cat /tmp/devcheck-cp.txt):target/classes" @"$out/files.txt" >"$out/errors.log" 2>&1
echo "errors: $(grep -c ': error:' "$out/errors.log")  (full log: $out/errors.log)"
grep ': error:' "$out/errors.log" | cut -d: -f1 | sed 's#^src/main/java/##' | sort | uniq -c | sort -rn >"$out/by-file.txt"
echo "files with errors: $(wc -l <"$out/by-file.txt")  (per file: $out/by-file.txt)"
