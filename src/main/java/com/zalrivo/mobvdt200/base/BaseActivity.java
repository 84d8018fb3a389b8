/*
 * Builds each screen from a shared toolbar layout plus a content layout chosen by the subclass.
 * onCreate colours the status bar, inflates layout_base_toolbar, adds the content below the
 * toolbar, looks up the toolbar views, binds ButterKnife, calls initViewAndEvents and then
 * registers with EventBusHelper. The toolbar fields are set only when onCreate reaches
 * initToolBarViews, so the setTool helpers must not run before that. Clicks on the three toolbar
 * frames are sent by view id to the clickTool hooks. onDestroy undoes the EventBus registration
 * and the binding before calling super.
 */
package com.zalrivo.mobvdt200.base;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrivo.common.util.EventBusHelper;
import com.zalrivo.mobvdt200.R;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Toolbar template activity: the toolbar of layout_base_toolbar on top and the subclass's
 * {@link #getContentViewLayoutID()} layout below it. Subclasses set the toolbar up in
 * {@link #initViewAndEvents()} and react to its buttons in the clickTool*Bt() hooks.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Activity activity;
    /** True from onCreate until onDestroy. */
    protected boolean isAlive;
    /**
     * Set by ButterKnife.bind in onCreate and set back to null in onDestroy, so unbind runs at
     * most once.
     */
    protected Unbinder unbinder;

    /**
     * This and the toolbar fields below are filled in by initToolBarViews and stay null until
     * onCreate has run that step.
     */
    protected View toolBarLayout;
    protected TextView tvToolBarTitle;
    protected FrameLayout flytToolBarLeft;
    protected ImageView ivToolBarLeft;
    protected TextView tvToolBarLeft;
    protected FrameLayout flytToolBarRight;
    protected ImageView ivToolBarRight;
    protected TextView tvToolBarRight;
    protected FrameLayout flytToolBarRight2;
    protected ImageView ivToolBarRight2;
    protected TextView tvToolBarRight2;

    /** The content layout shown below the toolbar; 0 for none. */
    protected abstract int getContentViewLayoutID();

    /** Called once the views exist and ButterKnife has bound them. */
    protected abstract void initViewAndEvents();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        isAlive = true;
        // Runs before setContentView; below Lollipop applyStatusBarColor does nothing.
        applyStatusBarColor(getSystemBarColor());
        setContentView(R.layout.layout_base_toolbar);
        LinearLayout root = (LinearLayout) findViewById(R.id.llyt_base_root);
        int contentViewID = getContentViewLayoutID();
        if (contentViewID != 0) {
            // Inflated against root for its layout params but not attached (false), because
            // root.addView below adds it with its own params.
            View contentView = LayoutInflater.from(this).inflate(contentViewID, root, false);
            // A height of 0 with weight 1.0 lets the content size itself from the space root has
            // left over, not from its own measured height.
            root.addView(contentView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
        }
        // Toolbar views and ButterKnife bindings both exist before initViewAndEvents, so
        // subclasses may use either of them there.
        initToolBarViews();
        unbinder = ButterKnife.bind(this);
        initViewAndEvents();
        // Paired with EventBusHelper.unregister at the start of onDestroy.
        EventBusHelper.register(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the same results on to EasyPermissions, with this activity as the receiver of its
        // callbacks.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onDestroy() {
        isAlive = false;
        EventBusHelper.unregister(this);
        if (unbinder != null) {
            // An IllegalStateException from unbind is swallowed, and the field is set to null
            // either way.
            try {
                unbinder.unbind();
            } catch (IllegalStateException e) {
                // already unbound
            }
            unbinder = null;
        }
        // super.onDestroy runs last, after this class has released its registration and bindings.
        super.onDestroy();
    }

    private void initToolBarViews() {
        toolBarLayout = findViewById(R.id.rlyt_toolbar);
        tvToolBarTitle = (TextView) findViewById(R.id.tv_title);
        flytToolBarLeft = (FrameLayout) findViewById(R.id.flyt_toolbar_left);
        ivToolBarLeft = (ImageView) findViewById(R.id.iv_toolbar_left);
        tvToolBarLeft = (TextView) findViewById(R.id.tv_left);
        flytToolBarRight = (FrameLayout) findViewById(R.id.flyt_toolbar_right);
        ivToolBarRight = (ImageView) findViewById(R.id.iv_toolbar_right);
        tvToolBarRight = (TextView) findViewById(R.id.tv_right);
        flytToolBarRight2 = (FrameLayout) findViewById(R.id.flyt_toolbar_right2);
        ivToolBarRight2 = (ImageView) findViewById(R.id.iv_toolbar_right2);
        tvToolBarRight2 = (TextView) findViewById(R.id.tv_right2);
        // Uses the same colour as the status bar, so overriding getSystemBarColor changes both
        // bars.
        toolBarLayout.setBackgroundColor(getSystemBarColor());
        // A single listener serves all three frames and picks the hook by view id; any other id is
        // ignored.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.flyt_toolbar_left) {
                    clickToolLeftBt();
                } else if (id == R.id.flyt_toolbar_right) {
                    clickToolRightBt();
                } else if (id == R.id.flyt_toolbar_right2) {
                    clickToolRightBt2();
                }
            }
        };
        flytToolBarLeft.setOnClickListener(listener);
        flytToolBarRight.setOnClickListener(listener);
        flytToolBarRight2.setOnClickListener(listener);
    }

    private void applyStatusBarColor(int color) {
        // Window.setStatusBarColor exists only from API 21 (Lollipop).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(color);
        }
    }

    /** Colour of the status bar and the toolbar. */
    protected int getSystemBarColor() {
        return getResources().getColor(R.color.colorPrimary);
    }

    /** Left toolbar button clicked. */
    protected void clickToolLeftBt() {
    }

    /** Right toolbar button clicked. */
    protected void clickToolRightBt() {
    }

    /** Second right toolbar button (left of the right one) clicked. */
    protected void clickToolRightBt2() {
    }

    /**
     * Takes View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    protected void setToolBarVisible(int visibility) {
        toolBarLayout.setVisibility(visibility);
    }

    protected void setToolTitleTvText(CharSequence title) {
        tvToolBarTitle.setText(title);
    }

    /**
     * Keeps the title's current top and bottom padding and replaces only the left and right
     * padding.
     */
    protected void setTitleTvPaddingLeftRight(int left, int right) {
        tvToolBarTitle.setPadding(left, tvToolBarTitle.getPaddingTop(), right,
                tvToolBarTitle.getPaddingBottom());
    }

    protected void setToolLeftVisible(int visibility) {
        flytToolBarLeft.setVisibility(visibility);
    }

    /** Shows the image on the left button; 0 clears it. */
    protected void setToolLeftImageResource(int resId) {
        showImage(flytToolBarLeft, ivToolBarLeft, tvToolBarLeft, resId);
    }

    protected void setToolLeftTextResource(int resId) {
        showText(flytToolBarLeft, ivToolBarLeft, tvToolBarLeft, resId);
    }

    protected void setToolLeftImagePadding(int left, int top, int right, int bottom) {
        ivToolBarLeft.setPadding(left, top, right, bottom);
    }

    protected void setToolRightVisible(int visibility) {
        flytToolBarRight.setVisibility(visibility);
    }

    protected void setToolRightImageResource(int resId) {
        showImage(flytToolBarRight, ivToolBarRight, tvToolBarRight, resId);
    }

    protected void setToolRightTextResource(int resId) {
        showText(flytToolBarRight, ivToolBarRight, tvToolBarRight, resId);
    }

    /**
     * Enables or disables the frame together with both its image and text children.
     */
    protected void setToolRightEnable(boolean enabled) {
        flytToolBarRight.setEnabled(enabled);
        ivToolBarRight.setEnabled(enabled);
        tvToolBarRight.setEnabled(enabled);
    }

    protected void setToolRight2Visible(int visibility) {
        flytToolBarRight2.setVisibility(visibility);
    }

    protected void setToolRight2ImageResource(int resId) {
        showImage(flytToolBarRight2, ivToolBarRight2, tvToolBarRight2, resId);
    }

    protected void setToolRight2Enable(boolean enabled) {
        flytToolBarRight2.setEnabled(enabled);
        ivToolBarRight2.setEnabled(enabled);
        tvToolBarRight2.setEnabled(enabled);
    }

    protected void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the image and hides the text in the same frame. For resId 0 both are hidden, and the
     * frame keeps its current visibility. Any other id also makes the frame visible. Example:
     * calling setToolRightImageResource(0) after a text was shown leaves an empty frame that is
     * still visible and still clickable.
     */
    private static void showImage(FrameLayout layout, ImageView image, TextView text, int resId) {
        text.setVisibility(View.GONE);
        if (resId == 0) {
            image.setImageDrawable(null);
            image.setVisibility(View.GONE);
            return;
        }
        image.setImageResource(resId);
        image.setVisibility(View.VISIBLE);
        layout.setVisibility(View.VISIBLE);
    }

    /**
     * Same as showImage with the roles swapped: the image is hidden, and a text resId of 0 clears
     * and hides the text without hiding the frame.
     */
    private static void showText(FrameLayout layout, ImageView image, TextView text, int resId) {
        image.setVisibility(View.GONE);
        if (resId == 0) {
            text.setText(null);
            text.setVisibility(View.GONE);
            return;
        }
        text.setText(resId);
        text.setVisibility(View.VISIBLE);
        layout.setVisibility(View.VISIBLE);
    }
}
