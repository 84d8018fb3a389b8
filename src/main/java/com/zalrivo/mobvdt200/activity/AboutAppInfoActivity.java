/*
 * Shows an about screen listing the app version, a build string and a check-for-updates row, and
 * runs the update check when that row is tapped. initViewAndEvents wires the icon: a long press
 * toasts the native library versions, and a tap starts an AppConfig.CounterThread and, once that
 * class's static count reaches five, resets it and deletes the app's database file. Tapping list
 * position 2 first passes through checkStoragePermission. With permission granted, it shows a
 * progress dialog, calls Api.checkAppUpdate and parses the JSON reply with Gson. The reply then
 * leads to a no-update toast, a direct forced download, or a two-button dialog, and progressDialog
 * is the one dialog shared by the show and dismiss helpers.
 */
package com.zalrivo.mobvdt200.activity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.zalrivo.basewidget.dialog.DialogFactory;
import com.zalrivo.basewidget.dialog.MessageDialog;
import com.zalrivo.common.util.DeviceInfo;
import com.zalrivo.common.util.FileUtils;
import com.zalrivo.mobvdt200.MobVdtApplication;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.adapter.AboutAdapter;
import com.zalrivo.mobvdt200.base.BaseActivity;
import com.zalrivo.mobvdt200.bean.About;
import com.zalrivo.mobvdt200.bean.SoftUpdateInfo;
import com.zalrivo.mobvdt200.jnilibs.LibInfoTool;
import com.zalrivo.mobvdt200.remote.api.Api;
import com.zalrivo.mobvdt200.remote.api.ApiErrorHandler;
import com.zalrivo.mobvdt200.remote.common.callback.CommonHttpCallback;
import com.zalrivo.mobvdt200.remote.common.callback.ServerCallbackModel;
import com.zalrivo.mobvdt200.service.UpdateAppService;
import com.zalrivo.mobvdt200.utils.AppConfig;
import com.zalrivo.mobvdt200.utils.AppPreferences;
import com.zalrivo.mobvdt200.utils.ToastManager;

import java.util.List;
import java.util.Vector;

/**
 * 关于app小界面（包含 版本 更新等检查）
 */
public class AboutAppInfoActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ImageView iconView;
    private ListView listView;
    /**
     * Passed to requestPermissions; onRequestPermissionsResult matches the result by the literal
     * 8, so both values must change together.
     */
    private int storageRequestCode = 8;
    private boolean isUpdating = false;

    @Override
    protected int getSystemBarColor() {
        return getResources().getColor(R.color.colorPrimary);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_about_app_info;
    }

    @Override
    protected void clickToolLeftBt() {
        onBackPressed();
    }

    @Override
    protected void initViewAndEvents() {
        setToolTitleTvText(getResources().getString(R.string.str_about));
        setToolLeftImageResource(R.drawable.diag_selector_back);
        iconView = (ImageView) findViewById(R.id.iv_about_icon);
        iconView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long press, so the click listener below does not
                // also fire for it.
                ToastManager.getInstance().showLongToast(LibInfoTool.currentLibVersions);
                return true;
            }
        });

        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The static count is read right after this thread is started, without waiting for
                // it, so the check sees whatever value the counter holds at that moment.
                new AppConfig.CounterThread().start();

                if (AppConfig.CounterThread.count >= 5) {
                    // Resetting before the delete makes the next series of taps start again from
                    // zero whether or not the delete succeeds.
                    AppConfig.CounterThread.count = 0;

                    // This resolves the file path of the same DB_NAME database that DatabaseHelper
                    // opens; once the file is gone, the next open finds no file and runs
                    // DatabaseHelper.onCreate to rebuild the tables.
                    String dir = getDatabasePath(MobVdtApplication.DB_NAME).getPath();
                    boolean success = FileUtils.deleteFile(dir);
                    if (success) {
                        /** 数据库删除成功 */
                        ToastManager.getInstance().showShortToast("数据库删除成功，请重新启动程序");
                    } else {
                        ToastManager.getInstance().showShortToast("数据库删除 失败 !");
                    }

                }
            }
        });
        listView = (ListView) findViewById(R.id.about_list);
        //add item to list view
        loadAboutItems();
    }

    /**
     * init  about app information
     */
    private void loadAboutItems() {
        try {

            prepareData();
            // Item order fixes the list positions: 0 is the version, 1 is the build string and 2
            // is the update row, which onItemClick handles by index 2.
            List<About> aboutList = new Vector<>();

            About currentVersion = new About();
            currentVersion.setName(getString(R.string.current_version));
            // 获取到版本号
            currentVersion.setValue(DeviceInfo.getVersionName(this));
            aboutList.add(currentVersion);
            About buildID = new About();
            buildID.setName(getString(R.string.buildID));
            // The two parts are joined with a dash, so buildDate "B1" and testVersion "3" give
            // "B1-3".
            String build = AppConfig.buildDate + "-" + AppConfig.testVersion;
            buildID.setValue(build);
            aboutList.add(buildID);
            About isNew = new About();
            isNew.setName(getString(R.string.check_for_updates));
            isNew.setValue("");
            // This is the only item flagged with setField(true); the other two carry their value
            // text.
            isNew.setField(true);
            aboutList.add(isNew);

            AboutAdapter adapter = new AboutAdapter(aboutList, this);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
        } catch (Exception ex) {
            // Any exception while building the items leaves the list without an adapter, so no
            // rows show and no taps reach onItemClick.
            ex.printStackTrace();
        }
    }

    private void prepareData() {
    }

    public final int requestCode = 8;


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // i is the tapped row position; only position 2, the update row, triggers any work.
        switch (i) {
            case 2:
                // 检查app更新
                // The server check runs only when storage write permission is already granted.
                // Otherwise this tap only asks for it or shows a rationale toast, and the user
                // must tap again. Granting the permission does not start the check.
                if (checkStoragePermission()) {
                    showProgressDialog(getResources().getString(R.string.update_checking));
                    Api.checkAppUpdate("YOUR_SOFT_ID", AppConfig.getVersion(),
                            new CommonHttpCallback() {
                                @Override
                                public void onSuccess(Object data) {
                                    // The callback data must be a String holding the JSON, or the
                                    // cast throws. The TypeToken keeps the generic SoftUpdateInfo
                                    // type so getResult returns a typed object.
                                    ServerCallbackModel<SoftUpdateInfo> result = new Gson().fromJson((String) data, new TypeToken<ServerCallbackModel<SoftUpdateInfo>>() {}.getType());
                                    handleResult(result);
                                }

                                @Override
                                public void onFail(String error) {
                                    dismissProgressDialog();
                                    ApiErrorHandler.handleErrorCode(error);
                                }

                                public void handleResult(ServerCallbackModel<SoftUpdateInfo> result) {
                                    if (result != null) {
                                        // The dialog is dismissed here only for a non-null result;
                                        // a null result goes through onFail, which dismisses it
                                        // there.
                                        dismissProgressDialog();
                                        final SoftUpdateInfo updateInfo = result.getResult();
                                        if (updateInfo == null) {
                                            Toast toast = Toast.makeText(AboutAppInfoActivity.this, getResources().getString(R.string.app_version_no_update), Toast.LENGTH_SHORT);
                                            toast.show();
                                        } else {
                                            // When an update is returned with an empty URL,
                                            // nothing more happens after the dialog closes.
                                            if (!TextUtils.isEmpty(updateInfo.getUrl())) {
                                                // Only the exact string "1" forces the download
                                                // without asking. Any other value, null included
                                                // since TextUtils.equals accepts null, goes to the
                                                // confirm dialog.
                                                if (TextUtils.equals(updateInfo.getForceUpdateState(), "1")) {
                                                    //  强制升级
                                                    UpdateAppService.startDownload(AboutAppInfoActivity.this, updateInfo.getUrl()
                                                            , updateInfo.getName() + ".apk");
                                                } else {
                                                    // 普通升级
                                                    DialogFactory.newTwoButtonBuilder(AboutAppInfoActivity.this
                                                            , getString(R.string.update)
                                                            , String.format(getString(R.string.check_for_new_version), updateInfo.getVer())
                                                            , getString(R.string.update)//确定
                                                            , getString(R.string.cancel)//取消
                                                            , false
                                                            , new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    UpdateAppService.startDownload(AboutAppInfoActivity.this, updateInfo.getUrl()
                                                                            , updateInfo.getName() + ".apk");
                                                                }
                                                            }
                                                            , null).show();
                                                    // The new version is stored as soon as the dialog is
                                                    // shown, whether the user then accepts or cancels.
                                                    // The forced branch stores nothing.
                                                    String ver = updateInfo.getVer();
                                                    if (!TextUtils.isEmpty(ver)) {
                                                        // A leading "v" or "V" is stripped, so "V2.1.0" is
                                                        // stored as "2.1.0".
                                                        if (ver.toLowerCase().startsWith("v")) {
                                                            ver = ver.substring(1, ver.length());
                                                        }
                                                        AppPreferences.setNewAppVersion(ver);
                                                    }
                                                }


                                            }
                                        }
                                    } else {
                                        // This reuses the failure path, so the still-open dialog
                                        // is dismissed and "error_data" is handed to
                                        // ApiErrorHandler.
                                        onFail("error_data");
                                    }
                                }
                            });

                }
                break;
            default:
                break;


        }
    }

    private boolean checkStoragePermission() {
        boolean hasPermission = false;
        // The method returns true only when the permission is already granted. Otherwise it shows
        // a rationale toast if the system says one is due, or else asks for the permission, and
        // returns false in both cases.
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(AboutAppInfoActivity.this, "We need to write external storage for download apk", Toast.LENGTH_SHORT).show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storageRequestCode);
            }
        } else {
            hasPermission = true;
        }
        return hasPermission;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // This literal must equal storageRequestCode for the result to be matched.
            case 8:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                }
                break;
            default:
                break;
        }
    }

    private MessageDialog progressDialog = null;

    private void showProgressDialog(String message) {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog = null;
        }
        progressDialog = DialogFactory.createMessageDialog(this, null, message, false);
        progressDialog.displayDialog(AboutAppInfoActivity.this);
    }

    private void dismissProgressDialog() {
        // Clearing the field after dismissing makes a second dismiss call do nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
