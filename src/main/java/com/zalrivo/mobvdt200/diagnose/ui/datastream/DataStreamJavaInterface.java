package com.zalrivo.mobvdt200.diagnose.ui.datastream;

import com.zalrivo.mobvdt200.diagnose.ui.base.BaseJavaInterface;

/**
 * 数据流Java接口类
 */
public interface DataStreamJavaInterface extends BaseJavaInterface {

    /**
     * 下一个通道事件
     */
    void OnNextChannelClick();

    /**
     * 上一个通道事件
     */
    void OnLastChannelClick();

    /**
     * 确定事件
     */
    void OnOkClick();

    /**
     * @param visibleID
     * @return 返回菜单是否可见
     */
    boolean isItemVisible(int visibleID);

    /**
     * 帮助事件
     */
    void OnHelpClick(int helpKeyState);

}
