/*
 * Shows the signed-in account's profile fields and avatar, and lets the user edit the fields or
 * replace the avatar. Each field edit starts EditUserInfoActivity with its own request code and
 * the currently stored value, and onActivityResult routes the returned "value" back to the
 * matching ItemView by that code. An avatar change runs as a chain: bottom dialog, then camera
 * (after the CAMERA permission) or gallery, then a crop activity, then handleCropResult, which
 * shows the image, saves it for the account and sets this activity's result. The imageUri field
 * carries the current file through that chain and is kept across instance-state recreation.
 */
package com.zalrivo.mobvdt200.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.base.BaseActivity;
import com.zalrivo.mobvdt200.utils.account.AccountManager;
import com.zalrivo.mobvdt200.utils.DateUtils;
import com.zalrivo.mobvdt200.utils.BitmapUtils;
import com.zalrivo.mobvdt200.utils.AppPreferences;
import com.zalrivo.mobvdt200.widgets.ItemView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    @BindView(R.id.item_account)
    ItemView itemAccount;
    @BindView(R.id.item_lastName)
    ItemView itemLastName;
    @BindView(R.id.item_firstName)
    ItemView itemFirstName;
    @BindView(R.id.item_nick)
    ItemView itemNick;
    @BindView(R.id.item_tel)
    ItemView itemTel;
    @BindView(R.id.item_change_password)
    ItemView itemEditPsd;
    @BindView(R.id.user_header)
    ImageView user_header;

    /**
     * Avatar-chain request codes. onActivityResult switches on these, so they must stay distinct
     * from each other and from the field-edit codes below.
     */
    private final int requestGallery = 0;

    private final int requestCamera = 1;
    private final int requestCrop = 2;

    /**
     * Field-edit request codes; each one maps a returned "value" extra to exactly one ItemView in
     * onActivityResult.
     */
    private final int requestFirstName = 10;
    private final int requestLastName = 11;
    private final int requestNick = 12;
    private final int requestTel = 13;

    /**
     * The camera/gallery/cancel sheet. showHeaderDialog rebuilds it on every call, so this refers
     * to the most recent one, or null before the first call.
     */
    private Dialog dialog;
    /**
     * File the avatar chain is working on: the camera's output after launchCamera, then the crop
     * output after cropImage, which handleCropResult reads.
     */
    private Uri imageUri;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_userinfo;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("imageUri", imageUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        imageUri = savedInstanceState.getParcelable("imageUri");
    }

    @Override
    protected void initViewAndEvents() {
        setToolLeftImageResource(R.mipmap.tool_return);
        setToolTitleTvText(getString(R.string.user_info));
        itemAccount.setContentText(AccountManager.getCurrentAccount());
        showUserInfo();
        loadSavedHeader();
    }

    @Override
    protected void clickToolLeftBt() {
        super.clickToolLeftBt();
        finish();
    }

    @Override
    @OnClick({R.id.item_account,
            R.id.item_lastName,
            R.id.item_firstName,
            R.id.item_nick,
            R.id.item_tel,
            R.id.item_change_password,
            R.id.user_header,
            R.id.txt_change_header
    })
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.user_header:
            case R.id.txt_change_header:
                showHeaderDialog();
                break;
            // Each edit passes an "edit_from" key and the current stored value, and uses a request
            // code so the returned text can refresh the row without re-reading preferences.
            case R.id.item_firstName:
                intent = new Intent(this, EditUserInfoActivity.class);
                intent.putExtra("edit_from", "firstName");
                intent.putExtra("value", AppPreferences.getFirstname());
                startActivityForResult(intent, requestFirstName);
                break;
            case R.id.item_lastName:
                intent = new Intent(this, EditUserInfoActivity.class);
                intent.putExtra("edit_from", "LastName");
                intent.putExtra("value", AppPreferences.getLastname());
                startActivityForResult(intent, requestLastName);
                break;
            case R.id.item_nick:
                intent = new Intent(this, EditUserInfoActivity.class);
                intent.putExtra("edit_from", "NickName");
                intent.putExtra("value", AppPreferences.getNickname());
                startActivityForResult(intent, requestNick);
                break;
            case R.id.item_tel:
                intent = new Intent(this, EditUserInfoActivity.class);
                intent.putExtra("edit_from", "Telephone");
                intent.putExtra("value", AppPreferences.getPhonenum());
                startActivityForResult(intent, requestTel);
                break;
            // Started without a result code, so nothing on this screen is refreshed when the
            // password screen closes.
            case R.id.item_change_password:
                intent = new Intent(this, EditUserInfoActivity.class);
                intent.putExtra("edit_from", "PassWord");
                startActivity(intent);
                break;
            // The dialog is dismissed right after asking; the camera itself opens later, either at
            // once or after the permission is granted.
            case R.id.btn_open_camera:
                requestCameraPermission();
                dismissHeaderDialog();
                break;
            case R.id.btn_choose_img:
                openGallery();
                break;
            case R.id.btn_cancel:
                dismissHeaderDialog();
                break;
            default:
                break;
        }
    }

    private void showUserInfo() {
        itemFirstName.setContentText(AppPreferences.getFirstname());
        itemLastName.setContentText(AppPreferences.getLastname());
        itemNick.setContentText(AppPreferences.getNickname());
        itemTel.setContentText(AppPreferences.getPhonenum());
    }


    @AfterPermissionGranted(2500)
    public void requestCameraPermission() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            launchCamera();
        } else {
            EasyPermissions.requestPermissions(this, "", 2500, new String[]{Manifest.permission.CAMERA});
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case requestGallery:
                    cropImage(data.getData());
                    break;
                case requestCamera:
                    cropImage(imageUri);
                    break;
                case requestCrop:
                    if (data != null) {
                        handleCropResult(data);
                    }
                    break;

                case requestFirstName:
                    itemFirstName.setContentText(data.getStringExtra("value"));
                    break;
                case requestLastName:
                    itemLastName.setContentText(data.getStringExtra("value"));
                    break;
                case requestNick:
                    itemNick.setContentText(data.getStringExtra("value"));
                    break;
                case requestTel:
                    itemTel.setContentText(data.getStringExtra("value"));
                    break;
                default:
                    break;
            }
        }

        // returning from the app settings screen
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
                launchCamera();
            }
        }
    }

    /**
     * Reads the cropped image from imageUri, the output file chosen in cropImage, rather than from
     * the intent. The image is circled, shown, saved for the account, and returned under
     * "head_bitmap". If the file is missing, the error is only logged and the old avatar stays.
     * The stream is closed in finally on every path.
     */
    protected void handleCropResult(Intent data) {
        Bitmap decodeBitmap = null;
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(imageUri);
            decodeBitmap = BitmapFactory.decodeStream(in);
            Bitmap bitmap = BitmapUtils.makeCircle(decodeBitmap,imageUri);

            user_header.setImageBitmap(bitmap);
            saveHeaderBitmap(bitmap);

            Intent intent = new Intent();
            intent.putExtra("head_bitmap", bitmap);
            setResult(RESULT_OK, intent);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads the image that saveHeaderBitmap stored under the current account's name; the null
     * check keeps the layout's default image when no file exists.
     */
    private void loadSavedHeader() {
        String currentAccount = AccountManager.getCurrentAccount();
        Bitmap bitmap = BitmapUtils.loadBitmap(currentAccount);
        if (bitmap != null) {
            user_header.setImageBitmap(bitmap);
        }
    }

    /**
     * Writes to BitmapUtils.imageDir with a PNG name derived from the account, which is where
     * loadSavedHeader looks next time; the returned path is only logged.
     */
    private void saveHeaderBitmap(Bitmap bitmap) {
        String currentAccount = AccountManager.getCurrentAccount();
        String imagePath = BitmapUtils.saveBitmap(bitmap, BitmapUtils.imageDir, BitmapUtils.toPngFileName(currentAccount));
        Log.e("imagePath", "" + imagePath);
    }

    /**
     * A null uri (for example, a gallery result with no data) stops the chain here. Otherwise a
     * new file in Pictures is created and imageUri is repointed to it before the crop starts, so
     * handleCropResult reads the 300×300, 1:1 JPEG written there.
     */
    protected void cropImage(Uri uri) {
        if (uri == null) {
            Log.i("tag", "The uri is not exist.");
            return;
        }
        File cropFile = createImageFile();
        if (cropFile == null) {
            return;
        }
        imageUri = Uri.fromFile(cropFile);

        Intent intent = new Intent("com.android.camera.action.CROP");
        // From API 24 the camera's input is a FileProvider content URI, so the crop app needs read
        // permission granted on the intent.
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, requestCrop);
    }


    /**
     * The output file is created first; if that fails, no camera is started and imageUri keeps its
     * previous value.
     */
    private void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photoFile = createImageFile();
        if (photoFile == null) {
            return;
        }
        imageUri = toContentUri(photoFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, requestCamera);
    }

    private Uri toContentUri(File file) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(this, "com.zalrivo.mobvdt200.fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    /**
     * createTempFile appends random characters to the timestamp prefix, so two calls within the
     * same timestamp still get separate files. Returns null on IOException, and both callers check
     * for that.
     */
    private File createImageFile() {
        File pictureDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!pictureDir.exists()) {
            pictureDir.mkdirs();
        }
        File photoFile = null;
        try {
            photoFile = File.createTempFile(
                    DateUtils.currentTimestamp(),  /* prefix */
                    ".jpg",         /* suffix */
                    pictureDir      /* directory */
            );
        } catch (IOException e) {
            e.printStackTrace();
        }
        return photoFile;
    }

    private void openGallery() {
        dialog.dismiss();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, requestGallery);
    }

    /**
     * Builds a new dialog on each call, anchored to the bottom, as wide as the screen and as tall
     * as its content.
     */
    private void showHeaderDialog() {
        dialog = new Dialog(this, R.style.baselibrary_search_dialog_style);
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.camera_dailog, null);
        linearLayout.findViewById(R.id.btn_open_camera).setOnClickListener(this);
        linearLayout.findViewById(R.id.btn_choose_img).setOnClickListener(this);
        linearLayout.findViewById(R.id.btn_cancel).setOnClickListener(this);
        dialog.setContentView(linearLayout);

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.dialogstyle);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = -20;
        lp.width = getResources().getDisplayMetrics().widthPixels;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.alpha = 9f;
        // measure(0, 0) passes UNSPECIFIED specs, so the measured height is the layout's natural
        // height, which then replaces WRAP_CONTENT.
        linearLayout.measure(0, 0);
        lp.height = linearLayout.getMeasuredHeight();
        lp.alpha = 9f;
        dialogWindow.setAttributes(lp);
        dialog.show();

    }

    /**
     * The null check covers calls made before any dialog has been shown.
     */
    private void dismissHeaderDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }
}
