/*
 * Shows the detail page of one sale unit, found by the code passed in the "Min_Sale_Unit_Entity"
 * intent extra, and lets the user buy it at once or add it to the shop cart. initViewAndEvents
 * looks up the unit through MinSaleUnitManager, finds the views, wires their clicks to this
 * activity and fills them in bindSoftInfo. Every click except the back button goes through
 * interceptIfNotReady. That method sends the user to login when the app is not in network mode, or
 * asks for a VCI bind when the flag is unset. The cart icon is redrawn on each resume and after
 * each add, based on whether this device's stored cart is empty.
 */
package com.zalrivo.mobvdt200.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalrivo.basewidget.dialog.DialogFactory;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.activity.Payment.view.PaymentActivity;
import com.zalrivo.mobvdt200.base.BaseActivityImmersive;
import com.zalrivo.mobvdt200.bean.MinOrderEntity;
import com.zalrivo.mobvdt200.bean.MinSaleUnitEntity;
import com.zalrivo.mobvdt200.bean.SoftInfoEntity;
import com.zalrivo.mobvdt200.bean.SoftLanguageInfoEntity;
import com.zalrivo.mobvdt200.database.ShopCartDao;
import com.zalrivo.mobvdt200.diagstate.MinSaleUnitManager;
import com.zalrivo.mobvdt200.utils.AppConfig;
import com.zalrivo.mobvdt200.utils.AppUtils;
import com.zalrivo.mobvdt200.utils.FlyToCartAnimator;
import com.zalrivo.mobvdt200.utils.PriceFormatter;
import com.zalrivo.mobvdt200.utils.account.AccountManager;

import java.util.ArrayList;

public class SoftInfoActivity extends BaseActivityImmersive implements
        View.OnClickListener {

    /**
     * Spacer that initViewAndEvents sizes to the status bar height.
     */
    protected View spaceView;
    RelativeLayout containerLayout;
    ImageView iconImage;
    TextView nameText;
    TextView priceText;
    TextView versionText;
    TextView hintText;
    TextView descText;
    TextView sizeTitleText;
    TextView sizeText;
    TextView validTitleText;
    TextView validText;
    TextView updateTitleText;
    TextView updateDateText;
    TextView updateContentText;

    ImageView toolbarLeftIcon;
    ImageView toolbarRightIcon;
    LinearLayout includeLayout;

    Button buyButton;
    Button addButton;

    /**
     * Unit shown on this page. It stays null when the extra is missing or the code matches no
     * unit; the page is then left unfilled and the buy and add buttons do nothing.
     */
    private MinSaleUnitEntity minSaleUnitEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_soft_info;
    }

    @Override
    protected void initViewAndEvents() {
        // The extra carries only the unit's code; the entity itself is resolved from the manager.
        Intent intent = getIntent();
        if (intent != null) {
            String code = intent.getStringExtra("Min_Sale_Unit_Entity");
            if (code != null) {
                minSaleUnitEntity = MinSaleUnitManager.getInstance().findByCode(code);
            }
        }

        containerLayout = (RelativeLayout) findViewById(R.id.rL_container);
        iconImage = (ImageView) findViewById(R.id.imageView);
        toolbarLeftIcon = (ImageView) findViewById(R.id.iv_toolbar_left);
        toolbarRightIcon = (ImageView) findViewById(R.id.iv_toolbar_right);
        spaceView = findViewById(R.id.space);

        // The right toolbar slot holds the cart icon; it is made visible and routed to onClick,
        // which opens the cart.
        View toolbarRightLayout = findViewById(R.id.flyt_toolbar_right);
        toolbarRightLayout.setVisibility(View.VISIBLE);
        toolbarRightLayout.setOnClickListener(this);

        View toolbarLeftLayout = findViewById(R.id.flyt_toolbar_left);
        toolbarLeftLayout.setOnClickListener(this);
        initLeftToolbar(R.mipmap.tool_return);

        nameText = (TextView) findViewById(R.id.tv_name);
        priceText = (TextView) findViewById(R.id.tv_price);
        versionText = (TextView) findViewById(R.id.tv_version);
        hintText = (TextView) findViewById(R.id.tv_hint);
        descText = (TextView) findViewById(R.id.tv_desc);
        sizeTitleText = (TextView) findViewById(R.id.tv_size_title);
        sizeText = (TextView) findViewById(R.id.tv_size_content);
        validTitleText = (TextView) findViewById(R.id.tv_valid_title);
        validText = (TextView) findViewById(R.id.tv_valid_content);
        updateTitleText = (TextView) findViewById(R.id.tv_update_title);
        updateDateText = (TextView) findViewById(R.id.tv_update_date);
        updateContentText = (TextView) findViewById(R.id.tv_update_content);

        includeLayout = (LinearLayout) findViewById(R.id.include_linear);
        buyButton = (Button) findViewById(R.id.btn_buy);
        addButton = (Button) findViewById(R.id.btn_add);
        buyButton.setOnClickListener(this);
        addButton.setOnClickListener(this);

        // Replaces the spacer's layout params with full width and the status bar's height as
        // reported by AppUtils.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.getStatusBarHeight());
        spaceView.setLayoutParams(params);

        bindSoftInfo();
    }

    private void bindSoftInfo() {
        if (minSaleUnitEntity == null) {
            return;
        }

        // Starts as true, so a unit without software or language info is shown as free: price 0,
        // unlimited validity and includeLayout hidden.
        boolean isFree = true;
        SoftInfoEntity softInfo = minSaleUnitEntity.getSoftEntity();
        SoftLanguageInfoEntity softLanguageInfo;
        if (softInfo != null) {
            softLanguageInfo = softInfo.getSoftLgInfo();
            if (softLanguageInfo != null) {
                Glide.with(this).load(softLanguageInfo.getLogoAddr()).into(iconImage);
                nameText.setText(softLanguageInfo.getName());
                setTitleText(softLanguageInfo.getName());
                versionText.setText(softInfo.getVersion());
                updateContentText.setText(softLanguageInfo.getDesc());
                // When AppConfig reports a valid license for the unit's software code, isFree
                // stays true and every free branch below applies; otherwise the real price and
                // validity date are shown.
                isFree = AppConfig.isValidLicense(minSaleUnitEntity.getSoftCode());
            }
        }

        if (isFree) {
            // In the free case PriceFormatter receives the unit's currency with a literal "0"
            // amount; otherwise it receives the unit's own price string.
            priceText.setText(PriceFormatter.formatPrice(minSaleUnitEntity.getCurrency(), "0"));
        } else {
            priceText.setText(PriceFormatter
                    .formatPrice(minSaleUnitEntity.getCurrency(), minSaleUnitEntity.getPrice()));
        }

        sizeText.setText(minSaleUnitEntity.getSizeString());
        // Free units show an infinity sign through AppUtils.formatBigText instead of a validity
        // date.
        validText.setText(isFree ? AppUtils.formatBigText("\u221e") :
                minSaleUnitEntity.getValidDate());
        // The update title and date are blanked, so only the description in updateContentText
        // remains from the update section.
        updateTitleText.setText("");
        updateDateText.setText("");

        // includeLayout appears only for units that are not free.
        includeLayout.setVisibility(isFree ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here picks up cart changes made on other screens when the user returns to
        // this one.
        refreshCartIcon();
    }

    @Override
    public void onClick(View v) {
        // Back is handled before the readiness check, so the user can leave the page even when
        // offline or unbound.
        if (v.getId() == R.id.flyt_toolbar_left) {
            finish();
            return;
        }

        // Buy, add and cart clicks all stop here when the app is not ready; by then
        // interceptIfNotReady has already opened the login screen or shown the bind dialog.
        if (interceptIfNotReady()) {
            return;
        }

        switch (v.getId()) {
            case R.id.btn_buy:
                if (minSaleUnitEntity != null) {
                    // An instant purchase skips the cart: PaymentActivity receives a one-item
                    // order list under ORDER_GOODS, with INSTANT_BUY set to true.
                    ArrayList<MinOrderEntity> goodsList = new ArrayList<>();
                    goodsList.add(new MinOrderEntity(minSaleUnitEntity));

                    Intent intent = new Intent(this, PaymentActivity.class);
                    intent.putParcelableArrayListExtra("ORDER_GOODS", goodsList);
                    intent.putExtra("INSTANT_BUY", true);
                    startActivity(intent);
                }
                break;
            case R.id.btn_add:
                if (minSaleUnitEntity != null) {
                    addToCart(minSaleUnitEntity);
                    // The fly animation and the icon refresh run even when addToCart skipped a
                    // unit without a code. The refresh shows the filled cart icon once the add has
                    // reached ShopCartDao.
                    FlyToCartAnimator.getInstance()
                            .flyToCart(this, containerLayout, iconImage, toolbarRightIcon);
                    refreshCartIcon();
                }
                break;
            case R.id.flyt_toolbar_right:
                if (interceptIfNotReady()) {
                    return;
                }
                startActivity(new Intent(this, ShopCartActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Returns true when the click must be dropped. Without network mode it opens UserLoginActivity
     * with a refresh-after-login flag and finishes this page. In network mode with the flag unset
     * it shows a two-button dialog; its confirm button opens VciBindUpgradeActivity and its cancel
     * button does nothing more. Returns false only when both checks pass.
     */
    private boolean interceptIfNotReady() {
        boolean needIntercept = false;
        if (!AppConfig.isNetworkMode()) {
            Intent intent = new Intent(this, UserLoginActivity.class);
            intent.putExtra("key_after_log_in_refresh_right_now", true);
            startActivity(intent);
            finish();
            needIntercept = true;
        } else if (!AppConfig.isFlagSet()) {
            DialogFactory.newTwoButtonBuilder(this, getString(R.string.vci_need_bind),
                    getString(R.string.shop_after_vci_bind), getString(R.string.bind_vci),
                    getString(R.string.cancel), false, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            gotoVciBindUpgrade();
                        }
                    }, null).show();
            needIntercept = true;
        }
        return needIntercept;
    }

    private void gotoVciBindUpgrade() {
        Intent intent = new Intent(this, VciBindUpgradeActivity.class);
        startActivity(intent);
    }

    private void refreshCartIcon() {
        // The cart is stored per device id, so the icon reflects only this device's cart.
        boolean cartEmpty = ShopCartDao.getInstance().isCartEmpty(AppConfig.getDeviceId());
        setCartIcon(cartEmpty ? R.mipmap.purchase_cart_empty : R.mipmap.purchase_cart_in);
    }

    private void addToCart(MinSaleUnitEntity minEntity) {
        // A unit without a code is skipped silently, with no message to the caller.
        if ((minEntity == null) || (minEntity.getCode() == null)) {
            return;
        }

        ShopCartDao.getInstance().increaseOrAddItem(AppConfig.getDeviceId(), minEntity);
    }

    private void setCartIcon(int iconRes) {
        toolbarRightIcon.setBackgroundResource(iconRes);
    }

    /**
     * Makes the left toolbar slot square, using the toolbar height dimension for both width and
     * height, then sets its icon and click listener.
     */
    private void initLeftToolbar(int leftIconRes) {
        View toolbar = findViewById(R.id.flyt_toolbar_left);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
        params.width = (int) getResources().getDimension(R.dimen.common_activity_tool_bar_height);
        params.height = params.width;
        toolbar.setLayoutParams(params);

        toolbarLeftIcon.setImageResource(leftIconRes);
        toolbar.setOnClickListener(this);
    }

    /**
     * The title view is looked up again on each call rather than cached in a field.
     */
    protected void setTitleText(CharSequence title) {
        TextView tv = (TextView) findViewById(R.id.tv_title);
        tv.setText(title);
    }
}
