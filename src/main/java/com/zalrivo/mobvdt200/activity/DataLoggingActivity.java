/*
 * Hosts the datalogging screens in one FrameLayout and swaps a task-list fragment and a chat
 * fragment with replace transactions. The toolbar's two right buttons forward to fragmentCallback,
 * which is the task list while it shows and null during chat, so those buttons do nothing in chat.
 * selectedIndex and chatList are held here for the hosted fragments through the getter and setter.
 */
package com.zalrivo.mobvdt200.activity;

import android.widget.FrameLayout;

import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.base.BaseActivity;
import com.zalrivo.mobvdt200.bean.DataloggingChatBean;
import com.zalrivo.mobvdt200.datalogging.fragment.ChatFragment;
import com.zalrivo.mobvdt200.datalogging.fragment.DataloggingTaskListFragment;

import java.util.List;

/**
 * 数据流记录界面，承载任务列表
 */
public class DataLoggingActivity extends BaseActivity {
    private DataloggingTaskListFragment taskListFragment;
    private FrameLayout container;
    private boolean pendingSwitch = false;
    private Callback fragmentCallback;
    /**
     * It stays -1 until showChatFragment first runs, and then holds the dataloggingId passed
     * there.
     */
    private int selectedIndex = -1;
    public List<DataloggingChatBean> chatList = null;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.layout_activity_datalogging;
    }

    @Override
    protected void initViewAndEvents() {
        setToolTitleTvText(getResources().getString(R.string.datalogging));
        setToolLeftImageResource(R.mipmap.tool_return);
        setToolRightImageResource(R.mipmap.more_button_pic1);
        setToolRight2ImageResource(R.mipmap.search_logging);


        container = (FrameLayout) findViewById(R.id.support_datalog);
        //显示任务列表
        showTaskListFragment();
    }

    public void showTaskListFragment() {
        // A new fragment is built on every call, so the task list always starts from fresh state
        // when it returns from chat.
        taskListFragment = new DataloggingTaskListFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.support_datalog, taskListFragment).commit();
        pendingSwitch = false;
        // The task list is assigned as the Callback, so DataloggingTaskListFragment must implement
        // this activity's Callback interface.
        fragmentCallback = taskListFragment;
    }

    /**
     * Replaces the task list with the chat of one datalogging, whose id ChatFragment reads through
     * getSelectedIndex; its back button returns through showTaskListFragment.
     */
    public void showChatFragment(int dataloggingId) {
        selectedIndex = dataloggingId;
        getSupportFragmentManager().beginTransaction().replace(R.id.support_datalog, new ChatFragment()).commit();
        pendingSwitch = true;
        fragmentCallback = null;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setChatList(List<DataloggingChatBean> chatList) {
        this.chatList = chatList;
    }


    @Override
    protected void clickToolLeftBt() {
        super.clickToolLeftBt();
        // The activity finishes even while the chat is shown, so the left button closes the screen
        // instead of going back to the list.
        finish();
    }

    /**
     * 数据流，更多
     */
    @Override
    protected void clickToolRightBt() {
        super.clickToolRightBt();
        if (fragmentCallback != null) {
            fragmentCallback.onMore();
        }
    }

    /**
     * 数据流，搜索入口
     */
    @Override
    protected void clickToolRightBt2() {
        super.clickToolRightBt2();
        if (fragmentCallback != null) {
            fragmentCallback.onSearch();
        }
    }

    /**
     * 工具栏按钮回调
     */
    public interface Callback {
        void onMore();

        void onSearch();
    }
}
