/*
 * Feeds a ListView with menu rows built from SelectGriditem entries, each showing a title that is
 * recolored once the entry is marked already selected, and a help icon only when the entry has a
 * help description. getView inflates or recycles rows, keeping the bound views in a ViewHolder
 * stored as the row tag, and sends title or icon taps to one listener with the position and a
 * TYPE_ON_CLICK_* code. updateMenuItem redraws single visible rows through the ListView given to
 * setListView.
 */
package com.zalrivo.mobvdt200.diagnose.ui.menu;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.diagnose.ui.widget.AutoSizeCompatTextView;
import com.zalrivo.mobvdt200.utils.AppUtils;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter {
    /**
     * Passed as the type argument of onClickItem: 0 means the row title was tapped, 1 the help
     * icon.
     */
    public static final int TYPE_ON_CLICK_ITEM = 0;
    public static final int TYPE_ON_CLICK_HELP = 1;
    private int textDefaultColor;
    private int textHighlightColor;
    private int bgDefaultColor;
    private int bgHighlightColor;
    private int textBeenSelectedColor;
    /** 数据 */
    private ArrayList<SelectGriditem> mItemDatas = new ArrayList<>();
    /** 布局加载器 */
    private LayoutInflater inflater;
    /** 点击事件回调 */
    private OnAdapterItemClickListener listener;

    /**
     * Set through setListView; both updateMenuItem methods need it to reach on-screen rows and do
     * nothing while it is null.
     */
    private ListView mlistView;

    /**
     * Colors are resolved once here, so binding a row only assigns stored ints.
     */
    public MenuAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        textDefaultColor = context.getResources().getColor(R.color.diag_common_list_item_text_color);
        bgDefaultColor = context.getResources().getColor(R.color.diag_common_list_item_text_highlight_color);
        textHighlightColor = context.getResources().getColor(R.color.diag_common_list_item_background_color);
        bgHighlightColor = context.getResources().getColor(R.color.diag_common_list_item_background_highlight_color);
        textBeenSelectedColor = AppUtils.getColorById (R.color.menu_readover_text_color) ;
    }

    /** 刷新数据 */
    public void setItemData(ArrayList<SelectGriditem> itemDatas) {
        // A null list is logged and ignored, so the previous rows stay.
        if (itemDatas == null) {
            Logger.e (MenuActivity.TAG, "setItemData itemDatas is null") ;
            return;
        }

        if (mItemDatas == null) {
            mItemDatas = new ArrayList<>();
        } else {
            mItemDatas.clear();
        }
        // Elements are copied into the adapter's own list, so later changes to the caller's list
        // do not alter it; no redraw is requested here.
        mItemDatas.addAll(itemDatas);
    }

    public void updateMenuItem(int position){
        if (mlistView == null){
            Logger.e (MenuActivity.TAG, "updateMenuItem mlistView is null") ;
            return;
        }

        // Only on-screen rows have a child view: with first visible 5 and last 9, position 7 maps
        // to child 2, and position 12 is skipped until getView binds it.
        int firstPosition = mlistView.getFirstVisiblePosition() ;
        int lastPosition = mlistView.getLastVisiblePosition() ;
        if (position < firstPosition || position > lastPosition) {
            return;
        }

        View convertView = mlistView.getChildAt(position - firstPosition) ;
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        SelectGriditem item = getItem(position) ;

        // Only title and text color are refreshed; click listeners and the help icon keep what
        // getView last set.
        if (item != null) {
            viewHolder.tvItemText.setText(item.title);
            /** 更新标题颜色 */
            if (item.alreadySelected) {
                viewHolder.tvItemText.setTextColor(textBeenSelectedColor);
            } else {
                viewHolder.tvItemText.setTextColor(textDefaultColor);
            }
        }
    }

    public void updateMenuItem(int position, SelectGriditem item) {
        // Because this check comes first, the item is not stored at all when no ListView was
        // given, so setListView must precede this call.
        if (mlistView == null) {
            Logger.e (MenuActivity.TAG, "updateMenuItem mlistView is null") ;
            return;
        }

        if (item == null) {
            Logger.e (MenuActivity.TAG, "updateMenuItem item is null") ;
            return;
        }

        if (position < 0 || position >= mItemDatas.size()) {
            Logger.e (MenuActivity.TAG, "updateMenuItem position is invalid " + position + "  mItemDatas size = " + mItemDatas.size()) ;
            return;
        }

        mItemDatas.set (position, item) ;
        updateMenuItem (position) ;
    }

    @Override
    public int getCount() {
        return mItemDatas == null ? 0 : mItemDatas.size();
    }

    @Override
    public SelectGriditem getItem(int position) {
        // getItemId returns the position unchanged, so the row position is used directly as the
        // list index; past the end, null is returned.
        int dataIndex  = (int) getItemId(position) ;
        if (mItemDatas != null && dataIndex < mItemDatas.size()) {
            return mItemDatas.get(dataIndex);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position ;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled row already carries its ViewHolder and the one-time setup below, so only the
        // data binding further down runs for it.
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.layout_menu_adapter_item, parent, false);

            // For a new row: auto-size text between the min and max dimensions in 1-pixel steps,
            // set the background, and take horizontal padding from dimensions while keeping the
            // layout's vertical padding.
            viewHolder = new ViewHolder(convertView);
            /** 缩放 */
            viewHolder.tvItemText.setAutoSizeConfiguration (
                    AppUtils.getDimensionPx (R.dimen.diag_common_list_item_text_min_size),
                    AppUtils.getDimensionPx (R.dimen.diag_common_list_item_text_max_size),
                    1,
                    TypedValue.COMPLEX_UNIT_PX);
            viewHolder.tvItemText.setBackgroundResource(R.drawable.drawable_menu_item_back);
            int paddingTop = viewHolder.tvItemText.getPaddingTop() ;
            int paddingBottom = viewHolder.tvItemText.getPaddingBottom() ;
            viewHolder.tvItemText.setPadding (
                    AppUtils.getDimensionPx (R.dimen.diag_common_list_margin_left),
                    paddingTop,
                    AppUtils.getDimensionPx (R.dimen.diag_common_list_margin_right),
                    paddingBottom
            );

            convertView.setTag(viewHolder);
        }
        if (mItemDatas != null) {
            final SelectGriditem item = getItem(position);
            viewHolder.tvItemText.setText(item.title);

            // The color must be set both ways, since a recycled row may still show the other one.
            if (item.alreadySelected) {
                viewHolder.tvItemText.setTextColor(textBeenSelectedColor);
            } else {
                viewHolder.tvItemText.setTextColor(textDefaultColor);
            }

            // Listeners are reassigned on every bind so a recycled row reports its current
            // position rather than the one it was first built for.
            viewHolder.tvItemText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.info (MenuActivity.TAG, "tvItemText onClick position =" + position);
                    if (listener != null) {
                        listener.onClickItem(position, TYPE_ON_CLICK_ITEM);
                    }
                }
            });
            // The help icon shows only when the entry has a non-empty help description; visibility
            // is compared first so it is set only when it changes.
            if (TextUtils.isEmpty (item.getHelpDescription())) {
                if (viewHolder.ibHelp.getVisibility() != View.GONE) {
                    viewHolder.ibHelp.setVisibility(View.GONE);
                }
            } else {
                if (viewHolder.ibHelp.getVisibility() != View.VISIBLE) {
                    viewHolder.ibHelp.setVisibility(View.VISIBLE);
                }
                viewHolder.ibHelp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.info (MenuActivity.TAG, "ibHelp onClick position =" + position);
                        if (listener != null) {
                            listener.onClickItem(position, TYPE_ON_CLICK_HELP);
                        }
                    }
                });
            }
        }
        return convertView;
    }

    /** 按钮点击回调 */
    public void setOnAdapterItemClickListener(OnAdapterItemClickListener listener) {
        this.listener = listener;
    }

    public void setListView (ListView listView) {
        mlistView = listView ;
    }

    /** 回调接口 */
    public interface OnAdapterItemClickListener {
        void onClickItem(int position, int type);
    }

    /**
     * Caches the row's title and help views, filled by ButterKnife through the generated binding
     * class when constructed.
     */
    static class ViewHolder {
        @BindView(R.id.tv_item_text)
        AutoSizeCompatTextView tvItemText;
        @BindView(R.id.ib_help)
        ImageView ibHelp;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
