/*
 * Starts the system package installer for the file path given in the "fileName" extra, and does
 * nothing when the intent is null or the extra is missing or empty.
 */
package com.zalrivo.mobvdt200.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;

/**
 * 升级App监听器
 */

public class UpdateAppReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String fileName = intent.getStringExtra("fileName");
            if (!TextUtils.isEmpty(fileName)) {
                Uri uri = Uri.parse(fileName);
                Intent install = new Intent(Intent.ACTION_VIEW);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // setFlags replaces any earlier flags, which is why NEW_TASK is added
                    // afterwards with addFlags so that both flags survive.
                    install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    uri = FileProvider.getUriForFile(context, "com.zalrivo.mobvdt200.fileprovider", new File(uri.getPath()));
                }
                install.setDataAndType(uri, "application/vnd.android.package-archive");
                // NEW_TASK is required because a receiver's context is not an Activity.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(install);
            }
        }
    }
}
