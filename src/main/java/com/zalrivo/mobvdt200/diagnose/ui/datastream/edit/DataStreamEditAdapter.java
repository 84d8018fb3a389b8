/*
 * Backs both the item list and the search list of the edit screen; isSearch, fixed at
 * construction, chooses which role an instance plays. setListDatas keeps the given list as
 * allDatas and derives a support list holding every item and an active list holding the checked
 * ones, all sharing the same item objects. getCount, getItem and getItemId use the search results
 * for a search adapter, or else the list that disType names. Row clicks flip an item's check flag,
 * keep the active list in step and ask the owning activity to refresh its select-all button.
 */
package com.zalrivo.mobvdt200.diagnose.ui.datastream.edit;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrivo.common.util.log.Logger2;
import com.zalrivo.mobvdt200.R;

import java.util.ArrayList;
import java.util.List;

public class DataStreamEditAdapter extends AbstractSearchResultAdapter{

    /**
     * Display modes set through setDisType. DIS_TYPE_SEARCH has no list of its own: in that mode a
     * non-search adapter shows no rows, and setSearchStr keeps its previous results.
     */
    public static int DIS_TYPE_ACTIVE = 0; //已激活可以激活的
    public static int DIS_TYPE_SUPPORT = 1; //所有的支持的
    public static int DIS_TYPE_SEARCH = 2; //所有的搜索的
    public static int DIS_TYPE_ALL = 3; //所有的

    private Context context; //上下文模式用于确定是哪个页面的类

    private LayoutInflater inflater;

    /**
     * All four lists hold the same DataStreamTmple objects, so a flag changed through one is seen
     * through all.
     */
    private List<DataStreamTmple> activDatas;
    private List<DataStreamTmple> allDatas;
    private List<DataStreamTmple> supportDatas;
    private List<DataStreamTmple> searchDatas;

    /**
     * When true and searchDatas exists, rows come only from searchDatas, whatever disType is.
     */
    private boolean isSearch = false;

    private int disType = DIS_TYPE_ACTIVE;

    private int supportColor = 0;
    private int notSupportClr = 0;

    public DataStreamEditAdapter(int disType, Context context, boolean isSearch){
        this.disType = disType;
        this.isSearch = isSearch;
        this.context = context;
        inflater = LayoutInflater.from(context);

        supportColor = context.getResources().getColor(R.color.text_black_color_explain1);
        notSupportClr = context.getResources().getColor(R.color.text_black_color_explain2);
    }

    /**
     * Null input is ignored and the previous lists stay. A search adapter also gets a fresh empty
     * result list, so it shows no rows until setSearchStr runs. For example, three items with only
     * the second checked give a support list of all three and an active list of just the second.
     */
    public void setListDatas(List<DataStreamTmple> datas){

        if(datas != null){
            allDatas = datas;
            if(isSearch)
                searchDatas = new ArrayList<>();
            if(supportDatas == null)
                supportDatas = new ArrayList<>();
            if(activDatas == null)
                activDatas = new ArrayList<>();

            supportDatas.clear();
            activDatas.clear();
            for(DataStreamTmple tempInfo : allDatas){
                supportDatas.add(tempInfo);
                if(tempInfo.isChecked())
                    activDatas.add(tempInfo);
            }
        }

    }

    /**
     * Rebuilds only the active list: all items when true, none when false. Callers must set the
     * check flags themselves.
     */
    public void setSelectAll(boolean isSelectAll){

        if(activDatas == null)
            activDatas = new ArrayList<>();

        activDatas.clear();

        if(isSelectAll) activDatas.addAll(allDatas);

    }


    /**
     * Invalidated rather than changed, because the rows now come from a different list.
     */
    public void setDisType(int type){
        disType = type;
        notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        int size = 0;
        if(isSearch && searchDatas != null)
            size = searchDatas.size();
        else {
            // supportDatas and activDatas are created together in setListDatas, so a check on
            // either one guards the other.
            if(disType == DIS_TYPE_ACTIVE && supportDatas != null)
                size = activDatas.size();
            else if(disType == DIS_TYPE_SUPPORT && allDatas != null)
                size = supportDatas.size();
            else if(disType == DIS_TYPE_ALL && allDatas != null)
                size =  allDatas.size();
            Logger2.log("--getCount--","---------size="+size+"---type="+disType);
        }
        return size;
    }

    @Override
    public Object getItem(int position) {
        // Uses the same choice of list as getCount; an unknown disType gives null.
        return isSearch && searchDatas != null ? searchDatas.get(position)
                : disType == DIS_TYPE_ACTIVE && supportDatas != null ? activDatas.get(position)
                : disType == DIS_TYPE_SUPPORT && allDatas != null ? supportDatas.get(position)
                : disType == DIS_TYPE_ALL && activDatas != null ? allDatas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Falls back to the position itself when no list applies.
        return isSearch && searchDatas != null ? searchDatas.get(position).getItemId()
                : disType == DIS_TYPE_ACTIVE && supportDatas != null ? activDatas.get(position).getItemId()
                : disType == DIS_TYPE_SUPPORT && allDatas != null ? supportDatas.get(position).getItemId()
                : disType == DIS_TYPE_ALL && activDatas != null ? allDatas.get(position).getItemId() : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Logger2.log("--getView--","--------type="+disType);
        ViewHolder viewHolder;
        // Listeners are attached once per new row view and read their item from the check image's
        // tag, which is reset on every bind, so a recycled row always acts on the item it now
        // shows.
        if(convertView==null) {
            convertView = inflater.inflate(R.layout.adapter_datastream_edit_item, null);
            viewHolder = new ViewHolder();
            viewHolder.add_datastream = (RelativeLayout) convertView.findViewById(R.id.add_data);
            viewHolder.ivCheck = (ImageView)convertView.findViewById(R.id.iv_check);
            viewHolder.tvName = (TextView)convertView.findViewById(R.id.tv_name);
            viewHolder.add_datastream.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A click anywhere on the row acts on the same item as the check image, found
                    // through that image's tag.
                    ImageView img = (ImageView) view.findViewById(R.id.iv_check);
                    DataStreamTmple clickedItem = (DataStreamTmple) img.getTag();
                    if(clickedItem!=null){
                        img.setBackgroundResource(clickedItem.isChecked() ? R.mipmap.not_selected : R.mipmap.selected);
                        clickedItem.setChecked(!clickedItem.isChecked());
                        // In the active tab with two checked items, unchecking one drops it from
                        // activDatas, and the notify below makes its row vanish, leaving one row.
                        if(clickedItem.isChecked()){
                            if(!activDatas.contains(clickedItem))
                            activDatas.add(clickedItem);
                        }else {
                            if(activDatas.contains(clickedItem)){
                                activDatas.remove(clickedItem);
                            }
                        }
                    }
                    // Refreshes the activity's select-all button after each toggle.
                    setSelectAllState();
                    notifyDataSetChanged();
                }
            });
            viewHolder.ivCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DataStreamTmple clickedItem = (DataStreamTmple) view.getTag();
                    if(clickedItem!=null){
                        view.setBackgroundResource(clickedItem.isChecked() ? R.mipmap.not_selected : R.mipmap.selected);
                        clickedItem.setChecked(!clickedItem.isChecked());
                        if(clickedItem.isChecked()){
                            if(!activDatas.contains(clickedItem))
                            activDatas.add(clickedItem);
                        }else {
                            if(activDatas.contains(clickedItem)){
                                activDatas.remove(clickedItem);
                            }
                        }
                    }
                    setSelectAllState();
                    notifyDataSetChanged();
                }
            });
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every field is rebound here, because a recycled view may still show another item's
        // state.
        DataStreamTmple item = (DataStreamTmple)getItem(position);
        viewHolder.tvName.setTextColor(supportColor); //默认支持字体颜色
        if(item.isChecked()){
            viewHolder.ivCheck.setBackgroundResource(R.mipmap.selected);
        }else{
            viewHolder.ivCheck.setBackgroundResource(R.mipmap.not_selected);
        }
        viewHolder.ivCheck.setEnabled(true);
        viewHolder.ivCheck.setTag(item);
        viewHolder.tvName.setText(item.getName());
        viewHolder.tvName.setVisibility(View.VISIBLE);
        // An empty name hides the text view rather than leaving a blank line.
        if (TextUtils.isEmpty(item.getName())) {
            viewHolder.tvName.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Only acts when the adapter was built with a DataStreamEditActivity as its context.
     */
    private void setSelectAllState(){
        if(context != null && context instanceof DataStreamEditActivity){
            ((DataStreamEditActivity)context).setSelectBtText();
        }
    }

    @Override
    public void setSearchStr(CharSequence str) {

        // Filters the list named by disType by a case-insensitive substring match on the name; for
        // example, the text rpm matches Engine RPM. Names must be non-null here.
        if(searchDatas == null)
            searchDatas = new ArrayList<>();
        List<DataStreamTmple> dataResult = null;
        if(disType == DIS_TYPE_ACTIVE){
            dataResult = activDatas;
        }else if(disType == DIS_TYPE_SUPPORT){
            dataResult = supportDatas;
        }else if(disType == DIS_TYPE_ALL){
            dataResult = allDatas;
        }
        if(dataResult != null){
            searchDatas.clear();
            for(DataStreamTmple temp : dataResult){
                if(temp.getName().toLowerCase().contains(str.toString().toLowerCase())){
                    searchDatas.add(temp);
                }
            }
            notifyDataSetInvalidated();
        }
    }

    private static class ViewHolder {

        RelativeLayout add_datastream;
        ImageView ivCheck;
        TextView tvName;
    }
}
