package com.zalrivo.mobvdt200;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Host mend, registered for every test in robolectric.properties: Robolectric 4.18's
 * AssetManager.list(dir) also returns the files of nested folders, as paths ("Vehicle/init.xml"),
 * where Android returns only the folder's own entries ("Vehicle", ...). The app copies its assets
 * tree folder by folder with list(), so this trims each entry to its first part as Android would.
 */
@Implements(value = AssetManager.class, minSdk = 34, isInAndroidSdk = false)
public class ShadowAssetListing extends ShadowArscAssetManager14 {

    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] names = ShadowArscAssetManager14.nativeList(ptr, path);
        if (names == null) {
            return null;
        }
        Set<String> own = new LinkedHashSet<>();
        for (String name : names) {
            int slash = name.indexOf('/');
            own.add(slash < 0 ? name : name.substring(0, slash));
        }
        return own.toArray(new String[0]);
    }
}
