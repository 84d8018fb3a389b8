/*
 * Asks a remote service for update info, downloads the package file and hands it to the system
 * installer. checkUpdate runs quietly and records the advertised version in AppPreferences. Only
 * when the server marks the update forced does it show a single-button dialog whose button starts
 * downloadApk. startUpdate shows a loading dialog, repeats the request and downloads whatever
 * update info the server returns. downloadApk writes into ScanDataChecker.downloadDir behind a
 * progress dialog and calls installApk on success. One lazily created instance holds the
 * isUpdating flag and the loading dialog.
 */
package com.zalrivo.mobvdt200.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalrivo.basewidget.dialog.DialogFactory;
import com.zalrivo.basewidget.dialog.MessageDialog;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.bean.SoftUpdateInfo;
import com.zalrivo.mobvdt200.remote.api.Api;
import com.zalrivo.mobvdt200.remote.api.ApiErrorHandler;
import com.zalrivo.mobvdt200.remote.common.callback.CommonHttpCallback;
import com.zalrivo.mobvdt200.remote.common.callback.ServerCallbackModel;
import com.zalrivo.mobvdt200.remote.download2.FileDownloader;
import com.zalrivo.mobvdt200.threadcase.ScanDataChecker;

import java.io.File;
import java.io.IOException;

/**
 * @Description :更新管理处理类
 */

public class UpdateManager {

    public static UpdateManager instance;
    /**
     * Loading dialog opened by startUpdate; dismissLoading sets it back to null once closed.
     */
    private MessageDialog loadingDialog = null;

    /**
     * True while the forced-update dialog is showing. While it is set, checkUpdate skips both the
     * request and the dialog, so dialogs do not stack.
     */
    public boolean isUpdating = false;

    private UpdateManager() {
    }

    public static UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    public void checkUpdate(final Context context) {
        if (!isUpdating) {
            Api.checkAppUpdate("YOUR_SOFT_ID", AppConfig.getVersion(), new CommonHttpCallback() {
                @Override
                public void onSuccess(Object result) {
                    // The callback result must be a JSON string. A JSON null parses to null and
                    // reaches the else branch below.
                    handleResult(new Gson().fromJson((String) result, new TypeToken<ServerCallbackModel<SoftUpdateInfo>>() {}.getType()));
                }

                public void handleResult(ServerCallbackModel<SoftUpdateInfo> result) {
                    if (result != null) {
                        SoftUpdateInfo softUpdateInfo = result.getResult();

                        if (softUpdateInfo == null) {
                            // Missing update info clears the stored new version, so any version
                            // advertised earlier is forgotten.
                            AppPreferences.setNewAppVersion("");
                            return;
                        }

                        if (!TextUtils.isEmpty(softUpdateInfo.getUrl())) {
                            String version = softUpdateInfo.getVer();
                            if (!TextUtils.isEmpty(version)) {
                                // A leading v or V is stripped, so "V2.3.1" is stored as "2.3.1".
                                // Info with an empty URL or version stores nothing and shows
                                // nothing.
                                AppPreferences.setNewAppVersion(version.toLowerCase().startsWith("v") ? version.substring(1, version.length()) : version);
                                // "1" 表示强制更新
                                if (TextUtils.equals(softUpdateInfo.getForceUpdateState(), "1")) {
                                    // isUpdating is checked again because the response arrives
                                    // later, and another checkUpdate may have shown the dialog
                                    // meanwhile.
                                    if (context != null && !isUpdating) {
                                        isUpdating = true;
                                        DialogFactory.newSingleButtonBuilder(context, AppUtils.getStringById(R.string.message), String.format(AppUtils.getStringById(R.string.check_for_new_version), softUpdateInfo.getVer()), AppUtils.getStringById(R.string.update), false, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Cleared before the download starts, so a later
                                                // checkUpdate can run even while this download is in
                                                // progress.
                                                isUpdating = false;
                                                downloadApk(context, softUpdateInfo);
                                            }
                                        }).show();
                                    }
                                }
                            }
                        }
                    } else {
                        // Both failure callbacks below are empty, so a failed quiet check shows
                        // nothing to the user.
                        onFail("error_data");
                    }
                }

                @Override
                public void onGsonParseException(String msg, String code) {
                }

                @Override
                public void onFail(String code) {
                }
            });
        }
    }

    /**
     * Unlike checkUpdate, this neither reads nor sets isUpdating, and it reports errors through
     * ApiErrorHandler.
     */
    public void startUpdate(final Context context) {
        if (context == null)
            return;

        showLoading(context, AppUtils.getStringById(R.string.updating));
        Api.checkAppUpdate("YOUR_SOFT_ID", AppConfig.getVersion(), new CommonHttpCallback() {
            @Override
            public void onSuccess(Object result) {
                handleResult(new Gson().fromJson((String) result, new TypeToken<ServerCallbackModel<SoftUpdateInfo>>() {}.getType()));
            }

            public void handleResult(ServerCallbackModel<SoftUpdateInfo> result) {
                // Dismissed first on every outcome. On the null path onFail calls dismissLoading
                // again, which does nothing then.
                dismissLoading();
                if (result != null) {
                    SoftUpdateInfo softUpdateInfo = result.getResult();

                    if (softUpdateInfo == null) {
                        AppPreferences.setNewAppVersion("");
                        return;
                    }
                    downloadApk(context, softUpdateInfo);
                } else {
                    onFail("error_data");
                }
            }

            @Override
            public void onGsonParseException(String msg, String code) {
                dismissLoading();
                ApiErrorHandler.handleErrorCode(code);
            }

            @Override
            public void onFail(String code) {
                dismissLoading();
                ApiErrorHandler.handleErrorCode(code);
            }
        });
    }

    private void downloadApk(final Context context, SoftUpdateInfo softUpdateInfo) {
        if (context == null)
            return;

        // With name "app" and version "1.2", the path is downloadDir + "app_1.2.apk". downloadDir
        // is used as a plain prefix, so it must end with a separator.
        String apkPath = ScanDataChecker.downloadDir + softUpdateInfo.getName() + "_" + softUpdateInfo.getVer() + ".apk";
        // Name and version come from the server and could hold ".." or separators. The resolved
        // path must therefore lie under downloadDir before anything is written; otherwise only a
        // failure toast appears.
        if (!isInsideDir(ScanDataChecker.downloadDir, new File(apkPath))) {
            ToastManager.getInstance().showShortToast(AppUtils.getStringById(R.string.basewidget_download_failed));
            return;
        }

        // Non-cancelable horizontal bar that onProgress updates in percent.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setTitle(R.string.updating);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setProgress(0);
        progressDialog.show();

        new FileDownloader(softUpdateInfo.getUrl(), apkPath, new FileDownloader.Callback() {
            @Override
            public void onStarted(String filePath) {
            }

            @Override
            public void onProgress(String filePath, long size, long progress) {
                // Multiplying before dividing keeps integer precision: progress 512 and size 2048
                // give 51200 / 2048 = 25.
                progressDialog.setProgress((int) ((progress * 100) / size));
            }

            @Override
            public void onSuccess(String filePath) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                installApk(filePath);
            }

            @Override
            public void onFailed(String filePath) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ToastManager.getInstance().showShortToast(AppUtils.getStringById(R.string.basewidget_download_failed));
            }
        });
    }

    /**
     * Both paths are made canonical, which resolves ".", ".." and symlinks, and then compared as
     * strings. Appending the separator stops a sibling such as /data/dl2 from matching base
     * /data/dl. An IOException counts as outside.
     */
    private static boolean isInsideDir(String baseDir, File file) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    private void installApk(String filePath) {
        final Intent intent = new Intent(
                Intent.ACTION_VIEW);
        // Below Android N a file URI is used. From N on, a file URI handed to another app throws
        // FileUriExposedException, so a FileProvider content URI with a read grant is used
        // instead. Its authority must match a provider declared for the app, or getUriForFile
        // throws.
        Uri uri = Uri.fromFile(new File(filePath));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = FileProvider.getUriForFile(AppUtils.getAppContext(), "com.zalrivo.mobvdt200.fileprovider", new File(filePath));
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is required because the start comes from the application context, not from an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        AppUtils.getAppContext().startActivity(intent);
    }

    private void showLoading(Context context, String message) {
        // A hidden dialog is dropped and replaced rather than reused. A showing one is closed by
        // dismissLoading before the new one is created.
        if (null != loadingDialog && !loadingDialog.isShowing()) {
            loadingDialog = null;
        }
        dismissLoading();
        loadingDialog = DialogFactory.createMessageDialog(context, AppUtils.getStringById(R.string.message), message, false);
        loadingDialog.displayDialog(context);
    }

    /**
     * Does nothing when no dialog exists or it is already hidden, so it may be called more than
     * once per request.
     */
    private void dismissLoading() {
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
