/*
 * Shows an order's goods and totals and takes the user through paying for it. The screen starts
 * either from an existing order or from a list of goods, and in the second case the submit button
 * first creates the order on the server. A bottom sheet then offers payment methods by currency,
 * and the chosen method asks the server for the data needed to launch Alipay, WeChat Pay or a web
 * page. After a successful Alipay result, the activity hands the order code to PaymentPresenter,
 * which polls the server and calls back here to show or close a progress dialog or to open the
 * result screen.
 */
package com.zalrivo.mobvdt200.activity.Payment.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.BottomSheetDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalrivo.basewidget.dialog.DialogFactory;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.activity.PayResultActivity;
import com.zalrivo.mobvdt200.activity.Payment.PaymentContract;
import com.zalrivo.mobvdt200.activity.Payment.presenter.PaymentPresenter;
import com.zalrivo.mobvdt200.adapter.PayActivityAdapter;
import com.zalrivo.mobvdt200.adapter.PaymentAdapter;
import com.zalrivo.mobvdt200.base.BaseActivity;
import com.zalrivo.mobvdt200.bean.AliPay;
import com.zalrivo.mobvdt200.bean.AliPayResult;
import com.zalrivo.mobvdt200.bean.AliPayResultBean;
import com.zalrivo.mobvdt200.bean.MinOrderEntity;
import com.zalrivo.mobvdt200.bean.PayPal;
import com.zalrivo.mobvdt200.bean.Payment;
import com.zalrivo.mobvdt200.bean.QueryOrderListResultItem;
import com.zalrivo.mobvdt200.bean.WeChatPay;
import com.zalrivo.mobvdt200.bean.WechatResult;
import com.zalrivo.mobvdt200.remote.api.Api;
import com.zalrivo.mobvdt200.remote.api.ApiErrorHandler;
import com.zalrivo.mobvdt200.remote.common.callback.CommonHttpRequestCallback;
import com.zalrivo.mobvdt200.remote.common.callback.ServerCallbackModel;
import com.zalrivo.mobvdt200.utils.AppPreferences;
import com.zalrivo.mobvdt200.utils.BitmapUtils;
import com.zalrivo.mobvdt200.utils.PriceFormatter;
import com.zalrivo.mobvdt200.utils.account.AccountManager;
import com.zalrivo.mobvdt200.widgets.LoadingView;
import com.zalrivo.mobvdt200.wxapi.WXPayEntryActivity;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * Also receives quantity changes from the goods list adapter, which keep the totals current.
 */
public class PaymentActivity extends BaseActivity implements PaymentContract.PaymentView,
        PayActivityAdapter.NumChangeListener {

    public final String TAG = "PaymentActivity";
    @BindView(R.id.frameLayout)
    FrameLayout frameLayout;
    LoadingView loadingView;
    @BindView(R.id.lL_shop_form)
    LinearLayout lLShopCart;
    @BindView(R.id.listView)
    ListView listView;
    ImageView imageView;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    TextView tvName;
    TextView tvVci;
    TextView tvPriceContent;
    TextView tvDiscountContent;
    PayActivityAdapter payActivityAdapter;
    IWXAPI api;
    /**
     * Null until an order exists. It is set from the intent or from the submitOrder response, and
     * onClick checks it to decide whether an order must be created first.
     */
    private QueryOrderListResultItem queryOrderListResultItem;
    /**
     * The same list instance is handed to the adapter, so updatePrices sees quantity changes made
     * through it.
     */
    private ArrayList<MinOrderEntity> minOrderEntities = new ArrayList<>();
    /**
     * Set when a payment method is chosen and passed to the payment web page as its title.
     */
    private String payMethodTitle;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    @SuppressWarnings("unchecked")
                    AliPayResult payResult = new AliPayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知
                        if (paymentPresenter != null) {
                            // Polls the order up to 5 times, 2 seconds apart, giving the server's
                            // state about 10 seconds to change to paid. Any other result status
                            // does nothing here.
                            paymentPresenter.startPayment(queryOrderListResultItem.getCode(), 5);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * True only when the screen is started with a goods list and the INSTANT_BUY extra. It selects
     * the adapter mode in which quantities can be adjusted.
     */
    private boolean instantBuy = false;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_payment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            // An existing order takes priority, and its own goods list replaces the default empty
            // list. Without either extra, minOrderEntities stays empty and no order is loaded.
            if (intent.getParcelableExtra("ORDER_LIST_RESULT_ITEM") != null) {
                queryOrderListResultItem = intent.getParcelableExtra(
                        "ORDER_LIST_RESULT_ITEM");
                minOrderEntities = queryOrderListResultItem.getMinSaleUnitEntityArrayList();
            } else if (intent.getParcelableArrayListExtra("ORDER_GOODS")
                    != null) {
                minOrderEntities = intent.getParcelableArrayListExtra(
                        "ORDER_GOODS");
                instantBuy = intent.getBooleanExtra("INSTANT_BUY", false);
            }
            // Created only when an intent is present; the WeChat branch of startPayment uses this
            // field.
            api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViewAndEvents() {
        paymentPresenter = new PaymentPresenter(this);
        ButterKnife.bind(this);
        loadingView = new LoadingView(this);
        // The loading overlay is attached to frameLayout, which ButterKnife.bind must already have
        // filled.
        loadingView.bindAnchor(frameLayout);
        setToolLeftImageResource(R.mipmap.tool_return);
        setToolTitleTvText(getString(R.string.product_list));
        View vHead = LayoutInflater.from(this).inflate(R.layout.list_head_payment, null);
        View vFoot = LayoutInflater.from(this).inflate(R.layout.list_foot_payment, null);
        // The order code line in the header is filled only when an order already exists.
        if (queryOrderListResultItem != null) {
            TextView tvProductList = (TextView) vHead.findViewById(R.id.tv_product_list);
            tvProductList.setText(
                    getString(R.string.order_code) + " " + queryOrderListResultItem.getCode());
        }
        imageView = (ImageView) vHead.findViewById(R.id.imageView);
        tvName = (TextView) vHead.findViewById(R.id.tv_name);
        tvVci = (TextView) vHead.findViewById(R.id.tv_vci);
        tvPriceContent = (TextView) vFoot.findViewById(R.id.tv_price_content);
        tvDiscountContent = (TextView) vFoot.findViewById(R.id.tv_discount_content);
        // The header carries the user's name, serial and avatar. The footer holds the total and
        // discount lines that updatePrices fills.
        listView.addHeaderView(vHead);
        listView.addFooterView(vFoot);
        showHeaderInfo();
        // 设置订单项
        payActivityAdapter = new PayActivityAdapter(minOrderEntities,
                instantBuy ? PayActivityAdapter.MODE_ADJUST : PayActivityAdapter.MODE_SUMMARY);
        //设置数量改变监听
        payActivityAdapter.setItemListener(this);
        listView.setAdapter(payActivityAdapter);
        // Must run after the footer views are looked up, because showTotalPrice writes into them.
        updatePrices();
        // Falls back to the default avatar when no bitmap is stored for the user name.
        Bitmap bitmap = BitmapUtils.loadBitmap(AccountManager.getUsername());
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(R.mipmap.header_default);
        }
    }

    private void showHeaderInfo() {
        tvName.setText(AccountManager.getUsername());
        tvVci.setText(AppPreferences.getSerialNum());
    }

    @OnClick({R.id.btn_submit})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                String password = AccountManager.getPassword();
                String userEmail = AccountManager.getUsername();
                // Without an order, one is first created from the goods list, and the payment
                // sheet opens only after the server returns it. On failure the error code goes to
                // ApiErrorHandler and no sheet is shown.
                if (queryOrderListResultItem == null) {
                    // 添加订单
                    showLoading();
                    CommonHttpRequestCallback<ServerCallbackModel<QueryOrderListResultItem>, QueryOrderListResultItem> requestCallback
                            = new CommonHttpRequestCallback<ServerCallbackModel<QueryOrderListResultItem>, QueryOrderListResultItem>() {
                        @Override
                        public void onSuccess(ServerCallbackModel<QueryOrderListResultItem> queryOrderListResultItemServerCallbackModel) {
                            hideLoading();
                            // A reply without a result leaves the screen as it was, with the
                            // loading overlay already hidden.
                            if (queryOrderListResultItemServerCallbackModel.getResult() != null) {
                                queryOrderListResultItem = queryOrderListResultItemServerCallbackModel.getResult();
                                // Attaches the local goods list to the returned order object so
                                // that it carries the same items.
                                queryOrderListResultItem.setMinSaleUnitEntityArrayList(minOrderEntities);
                                showPayMethodDialog();
                            }
                        }

                        @Override
                        public void onFail(String errorCode) {
                            hideLoading();
                            ApiErrorHandler.handleErrorCode(errorCode);
                        }
                    };
                    requestCallback.activeExposeAnnotation();
                    Api.submitOrder(userEmail, password, minOrderEntities, requestCallback);
                } else {
                    showPayMethodDialog();
                }
                break;
        }
    }

    @Override
    protected void clickToolLeftBt() {
        super.clickToolLeftBt();
        finish();
    }

    /**
     * Builds the payment-method bottom sheet: CNY orders get Alipay and WeChat Pay, and any other
     * currency gets only PayPal. Requires queryOrderListResultItem to be set.
     */
    private void showPayMethodDialog() {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        ListView lv = new ListView(this);
        lv.setBackgroundColor(Color.WHITE);
        View vHead = LayoutInflater.from(this).inflate(R.layout.diag_head_list_pay_select, null);
        vHead.findViewById(R.id.imageView_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });
        lv.addHeaderView(vHead);
        final ArrayList<Payment> paymentMethods = new ArrayList<>();
        if (PriceFormatter.isCny(queryOrderListResultItem.getCurrency())) {
            paymentMethods.add(new AliPay());
            paymentMethods.add(new WeChatPay());
        } else {
            paymentMethods.add(new PayPal());
        }
        lv.setAdapter(new PaymentAdapter(paymentMethods));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                bottomSheetDialog.dismiss();
                // The header view sits at position 0, and the list's header wrapper reports an id
                // of -1 for it, so a tap on the header is ignored. Other ids are used as indexes
                // into paymentMethods, and the chosen entry's getPayId selects the branch in
                // startPayment.
                int payId = (int) parent.getAdapter().getItemId(position);
                if (payId < 0) return;
                startPayment(paymentMethods.get(payId).getPayId());
            }
        });
        bottomSheetDialog.setContentView(lv);
        bottomSheetDialog.show();
    }

    /**
     * Starts the chosen payment. Ids 0, 1 and 3 each request payment data for the current order
     * code, with the loading overlay shown until the reply arrives; any other id does nothing.
     */
    private void startPayment(int payId) {
        switch (payId) {
            case 0: // Alipay
                showLoading();
                // The reply's sign string is the order info passed to the Alipay SDK; if it is
                // missing, nothing further happens.
                Api.deleteOrder(queryOrderListResultItem.getCode(), new CommonHttpRequestCallback<ServerCallbackModel<AliPayResultBean>, AliPayResultBean>() {
                    @Override
                    public void onSuccess(ServerCallbackModel<AliPayResultBean> aliPayResultBeanServerCallbackModel) {
                        hideLoading();
                        if (aliPayResultBeanServerCallbackModel.getResult() != null) {
                            AliPayResultBean aliPayResultBean = aliPayResultBeanServerCallbackModel.getResult();
                            if (aliPayResultBean.getSignStr() != null) {
                                final String orderInfo = aliPayResultBean.getSignStr();
                                //服务器返回的信息  orderInfo
                                Runnable payRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        // payV2 returns only when the Alipay flow ends, so it runs
                                        // on its own thread, and the result reaches the UI through
                                        // handler as message 1.
                                        PayTask alipay = new PayTask(PaymentActivity.this);
                                        Map<String, String> result = alipay.payV2(orderInfo, true);
                                        Message msg = new Message();
                                        msg.what = 1;
                                        msg.obj = result;
                                        handler.sendMessage(msg);
                                    }
                                };
                                Thread payThread = new Thread(payRunnable);
                                payThread.start();
                            }
                        }
                    }

                    @Override
                    public void onFail(String errorCode) {
                        hideLoading();
                        ApiErrorHandler.handleErrorCode(errorCode);
                    }
                });
                // Assigned right after the request is issued. openPaymentWebPage, the only reader,
                // is called only from the PayPal branch.
                payMethodTitle = getString(R.string.payment_alipay);
                break;
            case 1: // WeChat Pay
                showLoading();
                // The app is registered with the WeChat API before the request is sent.
                api.registerApp("YOUR_WECHAT_APP_ID");
                Api.queryOrderInfo(queryOrderListResultItem.getCode(), new CommonHttpRequestCallback<ServerCallbackModel<WechatResult>, WechatResult>() {
                    @Override
                    public void onSuccess(ServerCallbackModel<WechatResult> wechatResultServerCallbackModel) {
                        hideLoading();
                        if (wechatResultServerCallbackModel.getResult() != null) {
                            WechatResult wechatResult = wechatResultServerCallbackModel.getResult();

                            if (wechatResult != null) {
                                // Every PayReq field is copied from the server's reply, and the
                                // client adds no values of its own.
                                PayReq request = new PayReq();
                                request.appId = wechatResult.getAppid();
                                request.partnerId = wechatResult.getPartnerid();
                                request.prepayId = wechatResult.getPrepayid();
                                request.packageValue = wechatResult.getPackageValue();
                                request.nonceStr = wechatResult.getNoncestr();
                                request.timeStamp = wechatResult.getTimestamp();
                                request.sign = wechatResult.getSign();
                                // Stored in a static field of WXPayEntryActivity before sendReq,
                                // so the order is already in place before any reply to the
                                // request.
                                WXPayEntryActivity.orderListResultItem = queryOrderListResultItem;
                                api.sendReq(request);
                            }
                        }
                    }

                    @Override
                    public void onFail(String errorCode) {
                        hideLoading();
                        ApiErrorHandler.handleErrorCode(errorCode);
                    }
                });
                payMethodTitle = getString(R.string.payment_we_chat);
                break;
            case 3: // PayPal
                showLoading();
                // The server result for this branch is treated as a URL and opened in WebActivity.
                Api.getOrderDetail(queryOrderListResultItem.getCode(), new CommonHttpRequestCallback<ServerCallbackModel<String>, String>() {
                    @Override
                    public void onSuccess(ServerCallbackModel<String> serverCallbackModel) {
                        hideLoading();
                        if (serverCallbackModel.getResult() != null) {
                            openPaymentWebPage(serverCallbackModel.getResult());
                        }
                    }

                    @Override
                    public void onFail(String errorCode) {
                        hideLoading();
                        ApiErrorHandler.handleErrorCode(errorCode);
                    }
                });
                payMethodTitle = getString(R.string.payment_paypal);
                break;
        }
    }

    /**
     * Opens WebActivity with the method title, the URL and the order; a null URL opens nothing.
     */
    private void openPaymentWebPage(String url) {
        if (url != null) {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("TITLE", payMethodTitle);
            intent.putExtra("URL_STR", url);
            intent.putExtra("ORDER_LIST_RESULT_ITEM", queryOrderListResultItem);
            startActivity(intent);
        }
    }


    /**
     * With an order, the totals come from the server's orderMoney and discountMoney. Otherwise the
     * total is the sum of unit price times quantity over all goods, in the first item's currency,
     * with a discount of 0. For example, 2 × "3.50" plus 1 × "10" gives 17.00. If there is neither
     * an order nor any goods, the labels are left unchanged.
     */
    private void updatePrices() {
        if (queryOrderListResultItem != null) {
            showTotalPrice(queryOrderListResultItem.getCurrency(), PriceFormatter.parseFloatOrZero(
                    queryOrderListResultItem.getOrderMoney()));
            showDiscount(queryOrderListResultItem.getCurrency(),
                    PriceFormatter.parseFloatOrZero(queryOrderListResultItem.getDiscountMoney()));
        } else if (minOrderEntities != null && !minOrderEntities.isEmpty()) {
            float price = 0f;
            for (MinOrderEntity minOrderEntity : minOrderEntities) {
                float num = minOrderEntity.getNum();
                float unitPrice = PriceFormatter.parseFloatOrZero(
                        minOrderEntity.getMinSaleUnitEntity()
                                .getPrice());
                price += unitPrice * num;
            }
            showTotalPrice(minOrderEntities.get(0).getMinSaleUnitEntity().getCurrency(), price);
            showDiscount(minOrderEntities.get(0).getMinSaleUnitEntity().getCurrency(), 0);
        }
    }

    /**
     * The same text goes to the footer line and to the bottom price bar.
     */
    private void showTotalPrice(String currency, float price) {
        tvPriceContent.setText(formatPrice(currency, price));
        tvPrice.setText(formatPrice(currency, price));
    }

    private void showDiscount(String currency, float price) {
        tvDiscountContent.setText(formatPrice(currency, price));
    }

    /**
     * Produces the currency symbol followed by the price rounded to two decimals in the default
     * locale. For example, 17 becomes "17.00" after the symbol, or "17,00" where the locale uses a
     * decimal comma.
     */
    private String formatPrice(String currency, float price) {
        return String.format(Locale.getDefault(), "%s%.2f", PriceFormatter.currencySymbol(currency),
                price);
    }


    private void showLoading() {
        if (loadingView != null) {
            loadingView.showLoading();
        }
    }


    private void hideLoading() {
        if (loadingView != null) {
            loadingView.dismissLoading();
        }
    }

    /**
     * Called by the adapter when a quantity changes; recomputes the totals from the shared goods
     * list.
     */
    @Override
    public void onNumChanged(int num) {
        updatePrices();
    }

    @Override
    public void onOutOfBoundary(int direction) {
    }

    //POLLING SYSTEM
    private Dialog progressDialog;
    private PaymentPresenter paymentPresenter;

    /**
     * Each call creates a new dialog. The presenter's busy flag limits this to one call per
     * polling session, so the single field is enough for dismissProgressDialog.
     */
    private void showProgressDialog() {
        progressDialog = DialogFactory.createNoButtonDialog(this, false);
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void toPaymentSuccess(String orderCode) {
        setToolLeftImageResource(0);
        // Opens the result screen for the current order while this activity stays open.
        Intent intent = new Intent(this, PayResultActivity.class);
        intent.putExtra("ORDER_LIST_RESULT_ITEM", queryOrderListResultItem);
        startActivity(intent);
    }

    @Override
    public void toPaymentFailed(String orderCode, String errorCode) {
    }

    @Override
    public void toShowProgressDialog() {
        showProgressDialog();
    }

    @Override
    public void toDismissProgressDialog() {
        dismissProgressDialog();
    }
}
