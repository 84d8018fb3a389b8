/*
 * Hosts two order-list fragments, one for unpaid orders and one for paid orders, in a single frame
 * and switches between them with a RadioGroup. Each fragment is added once with its radio button
 * id as tag, then hidden and shown rather than replaced. If the fragment manager already holds a
 * fragment under that tag, that instance is reused. currentCheckedId tracks the visible tab, so a
 * repeated check is ignored and the previous fragment can be hidden by its tag.
 */
package com.zalrivo.mobvdt200.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.base.BaseActivity;
import com.zalrivo.mobvdt200.orderManager.fragment.NotPaymentFragment;
import com.zalrivo.mobvdt200.orderManager.fragment.PaidFragment;

public class OrderManageActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    @BindView(R.id.frameLayout)
    FrameLayout frameLayout;
    @BindView(R.id.radioGroup)
    RadioGroup radioGroup;
    @BindView(R.id.radio1)
    RadioButton radioButton;

    /**
     * Cached fragment references, filled lazily either from a tag lookup or with a new instance.
     */
    private Fragment notPaymentFragment;
    private Fragment paidFragment;
    private final String className = getClass().getName();
    /**
     * -1 means no tab has been shown yet, so the first switch has nothing to hide.
     */
    private int currentCheckedId = -1;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_order_manage;
    }

    @Override
    protected void initViewAndEvents() {
        // Binding must happen before the listener is attached and the first button is checked, or
        // these fields would still be null.
        ButterKnife.bind(this);
        setToolLeftImageResource(R.mipmap.tool_return);//设置Toolbar左侧返回键图片
        setToolTitleTvText(getString(R.string.string_order_manager));//设置工具栏标题
        radioGroup.setOnCheckedChangeListener(this);//监听RadioGroup变化(RadioButton选中改变)
        // The listener is already attached, so this check fires onCheckedChanged, which adds the
        // first fragment.
        radioButton.setChecked(true);//设置第一个单选框选中
    }

    @Override
    protected void clickToolLeftBt() {
        super.clickToolLeftBt();
        finish();//点击返回按钮返回前一页
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        boolean isNeedAdd = false;
        Fragment newFragment = null;
        // Re-checking the current tab builds no transaction.
        if (currentCheckedId == checkedId) {
            return;
        }
        if (getSupportFragmentManager() == null) {
            Logger.e(className, "mSupportFragmentManager is NULL");
        } else {
            switch (checkedId) {
                case R.id.radio1:
                    if (notPaymentFragment == null) {
                        // The tag is the radio id as a string, the same tag used on add, so a
                        // fragment the manager restored is reused instead of being added twice.
                        notPaymentFragment = getSupportFragmentManager().findFragmentByTag(Integer.toString(checkedId));
                    }
                    if (notPaymentFragment == null) {
                        notPaymentFragment = new NotPaymentFragment();
                        isNeedAdd = true;
                    }
                    newFragment = notPaymentFragment;
                    break;
                case R.id.radio2:
                    if (paidFragment == null) {
                        paidFragment = getSupportFragmentManager().findFragmentByTag(Integer.toString(checkedId));
                    }
                    if (paidFragment == null) {
                        paidFragment = new PaidFragment();
                        isNeedAdd = true;
                    }
                    newFragment = paidFragment;
                    break;
                // An unknown id leaves newFragment null; it is logged and currentCheckedId stays
                // unchanged.
                default:
                    break;
            }
            if (newFragment == null) {
                Logger.e(className, "newFragment is NULL");
            } else {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                if (currentCheckedId != -1) {
                    Fragment hiddenFragment = getSupportFragmentManager().findFragmentByTag(Integer.toString(currentCheckedId));
                    if (hiddenFragment != null) {
                        transaction.hide(hiddenFragment);
                    }
                }
                if (isNeedAdd) {
                    transaction.add(R.id.frameLayout, newFragment, Integer.toString(checkedId));
                } else {
                    transaction.show(newFragment);
                }
                // commitAllowingStateLoss lets the switch commit even after state has been saved,
                // though the change may then be missing when state is restored.
                transaction.commitAllowingStateLoss();
                currentCheckedId = checkedId;
            }
        }
    }
}
