package com.zalrivo.mobvdt200.diagnose.ui.ecuinfo;

import com.zalrivo.mobvdt200.diagnose.ui.base.BaseJavaInterface;

/**
 * 文件名：EcuInfoJavaInterface<br/>
 * 功能：车辆数据
 */
public interface EcuInfoJavaInterface extends BaseJavaInterface {
    /**
     * 选择条目回调
     */
    void OnItemClick(int position);

    /**
     * ok 按钮回调
     */
    void OnOkClick();


    /**
     * 清除按钮回调
     */
    void OnClearClick();


}
