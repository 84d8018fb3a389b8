package com.zalrivo.mobvdt200.base;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Activity drawn under a transparent status bar. Its layout carries its own toolbar, which the
 * subclass pads by {@link #statusBarHeight}.
 * <p>
 * Subclasses name their hooks in two ways: the layout comes from {@link #getLayoutId()} or
 * {@link #getContentViewLayoutID()}, and the set-up runs in {@link #initViews()} or
 * {@link #initViewAndEvents()}. Each pair hands on to the other, so whichever one a subclass
 * overrides is called.
 */
public abstract class BaseActivityImmersive extends AppCompatActivity {

    protected Activity activity;
    protected int statusBarHeight;
    protected boolean isAlive;
    protected Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        isAlive = true;
        statusBarHeight = readStatusBarHeight();
        makeStatusBarTransparent();
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            setContentView(layoutId);
            unbinder = ButterKnife.bind(this);
        }
        initViews();
    }

    @Override
    protected void onDestroy() {
        isAlive = false;
        if (unbinder != null) {
            try {
                unbinder.unbind();
            } catch (IllegalStateException e) {
                // already unbound
            }
            unbinder = null;
        }
        super.onDestroy();
    }

    /**
     * Hands the result of a permission request on to EasyPermissions, which calls the activity's
     * PermissionCallbacks and AfterPermissionGranted methods.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /** The layout of the activity; by default {@link #getContentViewLayoutID()}. */
    protected int getLayoutId() {
        return getContentViewLayoutID();
    }

    /** The layout of the activity when a subclass does not override {@link #getLayoutId()}; 0 = none. */
    protected int getContentViewLayoutID() {
        return 0;
    }

    /** Sets the views up; by default {@link #initViewAndEvents()}. */
    protected void initViews() {
        initViewAndEvents();
    }

    /** Set-up hook when a subclass does not override {@link #initViews()}. */
    protected void initViewAndEvents() {
    }

    private int readStatusBarHeight() {
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
    }

    private void makeStatusBarTransparent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
