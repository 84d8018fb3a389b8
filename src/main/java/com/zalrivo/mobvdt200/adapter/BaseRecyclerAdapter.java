/*
 * Provides a generic RecyclerView adapter whose view type is a layout resource id: getItemViewType
 * asks the subclass's getItemLayout for each item's layout, and onCreateViewHolder inflates that
 * id and lets newViewHolder wrap it. Each created holder is stored as a tag on its root view, the
 * root gets this adapter as click and long-click listener, and ButterKnife injects the holder. On
 * each bind, the holder receives its Data and then a reference back to the adapter. Item clicks
 * are resolved through the tag and the adapter position into the data list and forwarded to
 * OnItemClickListener. Child views registered with addChildClickViewId report to
 * OnItemChildClickListener.
 */
package com.zalrivo.mobvdt200.adapter;

import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.zalrivo.mobvdt200.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * RecycleView通用Adapter
 */
public abstract class BaseRecyclerAdapter<Data> extends RecyclerView.Adapter implements View.OnClickListener, View.OnLongClickListener,SoftwareActionListener<Data> {

    /**
     * 带有Data的ViewHolder
     *
     * @param <Data>
     */
    public static abstract class ViewHolder<Data> extends RecyclerView.ViewHolder{

        /**
         * 缓存的id与view的对应关系
         */
        private final SparseArray<View> viewCache;

        /**
         * Same object as itemView, exposed to subclasses under a shorter name.
         */
        protected View view;
        //绑定的Data数据
        protected Data data;
        //创建该ViewHolder的Adapter
        private SoftwareActionListener<Data> itemListener;

        //当前ViewHolder被哪些ID声明过需要监听的
        private final LinkedHashSet<Integer> clickableIds;

        //用于解绑ButterKnife的infect数据
        private Unbinder unbinder;

        /**
         * Assigned on every bind by bindDataViewHolder; child click handlers read it only when a
         * click happens, so a child click needs the holder to have been bound at least once.
         */
        private BaseRecyclerAdapter parentAdapter;


        public ViewHolder(View view) {
            super(view);

            this.view = view;
            //由于顺序性，所以必须用有序的Set
            clickableIds = new LinkedHashSet<>();

            // Filled lazily by findView, one entry per id looked up.
            viewCache = new SparseArray<>();

        }

        /**
         * 绑定Data到这个ViewHolder上
         * 每次绑定都会调用这个方法
         *
         * @param data Data数据
         */
        void setData(Data data) {
            // The field is set before bindData runs, so subclass code in bindData can read either
            // the parameter or this.data.
            this.data = data;
            bindData(data);

        }

        /**
         * 添加子View的点击状态，可以触发OnChildClick的回调
         * @param id 子View的ID
         * @return 返回ViewHolder自身
         */
        public ViewHolder addChildClickViewId(@IdRes int id) {
            // The set ignores a repeated id, but the view still gets a fresh listener on each
            // call, replacing the earlier one.
            clickableIds.add(id);
            View v = findView(id);
            if (v != null) {
                //如果之前没有设置过点击事件，则统一设置点击事件
                if (!v.isClickable()) {
                    v.setClickable(true);
                }
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (parentAdapter.getChildClickListener()!=null) {
                            // Child clicks report getLayoutPosition while item clicks use
                            // getAdapterPosition, so during pending adapter updates the two
                            // positions can differ.
                            parentAdapter.getChildClickListener().onItemChildClick(parentAdapter,view,getLayoutPosition());
                        }
                    }
                });
            }
            return this;
        }

        @SuppressWarnings("unchecked")
        public <T extends View> T findView(@IdRes int id) {

            // A miss also stores a null result; since get returns null for that entry too, an id
            // absent from the layout is searched again on every call.
            View view = viewCache.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                viewCache.put(id, view);
            }
            // Nothing checks this cast here; asking for the wrong view type fails with
            // ClassCastException where the caller assigns the result.
            return (T) view;
        }

        /**
         * 设置parentAdapter，为了回调item中的view的时间带上parentAdapter
         * @param recyclerAdapter parentAdapter
         * @return ViewHolder
         */
        protected ViewHolder setParentAdapter(BaseRecyclerAdapter recyclerAdapter) {
            this.parentAdapter = recyclerAdapter;
            return this;
        }

        /**
         * 绑定数据到view中的方法
         *
         * @param data 绑定的Data数据
         */
        protected abstract void bindData(Data data);

    }//end class ViewHolder

    /**
     * 需要显示的数据list
     */
    protected List<Data> data = new ArrayList<>();

    /**
     * 每个item的点击回调监听
     */
    private OnItemClickListener<Data>listener = null;


    /**
     * 每个item的childView的点击回调监听
     */
    private OnItemChildClickListener childClickListener;

    /**
     * 空参数的构造函数
     */
    protected BaseRecyclerAdapter() {
    }

    /**
     * 适配器的构造函数
     *
     * @param data     默认数据
     * @param listener 点击各个item的监听
     */
    public BaseRecyclerAdapter(List<Data> data, OnItemClickListener<Data> listener) {
        // The default list is emptied and, when data is non-null, replaced by the caller's own
        // list rather than a copy, so later edits to that list show in the adapter once it is
        // notified; a null list leaves the empty default.
        this.data.clear();

        if (data != null) {
            this.data = data;
        }
        this.listener = listener;
    }

    /**
     * 构造函数的重载
     *
     * @param data 默认数据
     */
    public BaseRecyclerAdapter(List<Data> data) {
        this(data, null);
    }

    /**
     * 得到Item的类型，返回对应的Layout的ID，用于ViewType进行反冯各部，创建ViewHolder
     *
     * @param position 当前的坐标
     * @return 返回对应的布局类型，是一个layout的资源id
     */
    @Override
    public int getItemViewType(int position) {
        //这里直接返回position处的Data数据对应的布局id
        return getItemLayout(position, data.get(position));
    }

    /**
     * 创建一个viewHolder，创建后自动注入ButterKnife相关声明
     *
     * @param parent
     * @param viewType 就是Layout的ID，找到改ID并创建一个ViewHolder
     * @return ViewHolder
     */
    public ViewHolder<Data> createDataViewHolder(ViewGroup parent, int viewType) {
        // The layout id returned by getItemLayout arrives here as viewType and is inflated
        // directly; inflating against parent without attaching gives the root layout params from
        // parent.
        View root = LayoutInflater.from(parent.getContext())
                .inflate(viewType, parent, false);

        // Because viewType is the layout id, newViewHolder can branch on it to build a different
        // holder per layout.
        ViewHolder<Data> holder = newViewHolder(root, viewType);
        //设置ViewHolder的view对应的数据
        root.setTag(R.id.tag_recycler_holder, holder);
        //设置Item的点击事件
        root.setOnClickListener(this);
        //设置Item的长按事件
        root.setOnLongClickListener(this);

        //ButterKnife的注入数据,返回的holder具有一个unbinder的成员变量
        holder.unbinder = ButterKnife.bind(holder, root);
        // The holder keeps this adapter as its SoftwareActionListener.
        holder.itemListener = this;
        return holder;
    }

    /**
     * 绑定数据到ViewHolder
     * @param holder 对应的viewHolder
     * @param position data的下标
     */
    public void bindDataViewHolder(ViewHolder<Data> holder, int position) {
        //holder和data绑定
        holder.setData(this.data.get(position));
        //holder设置parentAdapter
        holder.setParentAdapter(this);
    }

    /**
     * 重写onCreateViewHolder
     *  来自{@link RecyclerView.Adapter#onCreateViewHolder(ViewGroup, int)}。
     *
     * @param parent
     * @param viewType
     * @return
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        return createDataViewHolder(parent, viewType);
    }


    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 int position) {
        // Every holder comes from createDataViewHolder, which is why the cast to ViewHolder<Data>
        // holds.
        bindDataViewHolder((ViewHolder<Data>) holder, position);
    }

    /**
     * 得到当前RecycleView的条目数量
     *
     * @return 条目数量
     */
    @Override
    public int getItemCount() {
        // The null check covers a subclass that sets data to null; otherwise this is the list
        // size.
        return data == null ? 0 : data.size();
    }

    /**
     * 得到当前Adapter中的数据集合
     *
     * @return 返回一个集合
     */
    public List<Data> getData() {
        return data;
    }

    /**
     * 设置Item的点击事件监听
     *
     * @param listener 点击事件监听
     */
    public void setListener(OnItemClickListener<Data> listener) {
        this.listener = listener;
    }

    /**
     *  得到每个item上面的childview的点击监听
     *
     * @return item上面的childview的点击监听
     */
    public OnItemChildClickListener getChildClickListener(){
        return childClickListener;
    }

    /**
     * 设置childView的点击事件监听
     *
     * @param childClickListener childView的点击事件监听
     */
    public void setChildClickListener(OnItemChildClickListener childClickListener) {
        this.childClickListener = childClickListener;
    }

    /**
     * 多类型布局的时候使用
     * 需要全局自己维护{@link BaseRecyclerAdapter#data}将显示泛型全部定义为Object
     * @param position 当前的坐标
     * @param data 当前的数据
     * @return 布局的ID
     */
    @LayoutRes
    protected abstract int getItemLayout(int position, Data data);

    /**
     * 创建一个ViewHolder
     *
     * @param root     根布局
     * @param viewType 布局的类型
     * @return ViewHolder
     */
    protected abstract ViewHolder<Data> newViewHolder(View root, int viewType);

    /**
     * Item中的childView的点击回调监听
     */
    public static interface OnItemChildClickListener {
        /**
         * childView的点击事件回调
         * @param adapter 当前baseAdapter
         * @param view 当前childView
         * @param position childView的下标
         */
        void onItemChildClick(BaseRecyclerAdapter adapter,View view,int position);
    }

    /**
     * Item点击的回调监听
     *
     * @param <Data> 对应的是Holder中的Data类型
     */
    public static interface OnItemClickListener<Data> {

        /**
         * 当Item点击的时候触发
         *
         * @param holder ViewHolder
         * @param data   Item对应的Data数据
         */
        void onItemClick(ViewHolder holder, Data data);

        /**
         * 当Item长按的时候触发
         *
         * @param holder ViewHolder
         * @param data   Item对应的Data数据
         */
        void onItemLongClick(ViewHolder holder, Data data);
    }

    /**
     * 当Item点击的时候触发
     *
     * @param v 当前被点击的view
     */
    @Override
    public void onClick(View v) {
        //得到ViewHolder
        ViewHolder holder = (ViewHolder) v.getTag(R.id.tag_recycler_holder);

        // Without a listener, taps are ignored.
        if (this.listener != null) {

            //得到对应的data的坐标
            int pos = holder.getAdapterPosition();
            // getAdapterPosition returns -1 (NO_POSITION) while an item is being removed or the
            // adapter awaits layout, and the range check drops such taps instead of reading
            // data.get(-1).
            if (pos < data.size() && pos >= 0) {
                //得到对应的Data
                listener.onItemClick(holder, data.get(pos));
            }

        }
    }

    /**
     * 当Item长按的时候触发
     *
     * @param v 当前被点击的view
     * @return ture才会中断点击事件的传递
     */
    @Override
    public boolean onLongClick(View v) {
        //得到ViewHolder
        ViewHolder holder = (ViewHolder) v.getTag(R.id.tag_recycler_holder);

        if (this.listener != null) {
            int pos = holder.getAdapterPosition();
            if (pos < data.size() && pos >= 0) {
                //得到对应的Data
                listener.onItemLongClick(holder, data.get(pos));
            }
            // Returns true whenever a listener is set, even if the position check failed, so the
            // long press is consumed; with no listener it returns false.
            return true;
        }
        return false;
    }

    /**
     * 具有基本实现的Item点击事件的监听器
     */
    public static abstract class SimpleItemListener<Data> implements OnItemClickListener<Data> {
        /**
         * Both callbacks do nothing, so a subclass overrides only the one it needs.
         */
        @Override
        public void onItemClick(ViewHolder holder, Data data) {
        }

        @Override
        public void onItemLongClick(ViewHolder holder, Data data) {
        }
    }

}
