package com.zalrivo.mobvdt200.diagnose.ui.web;

import com.zalrivo.mobvdt200.diagnose.ui.base.BaseJavaInterface;

/**
 * javascript调用java，和java调用javascript
 */

public interface WebJavaInterface extends BaseJavaInterface {

    /**
     * 用户通过web端完成相关的操作后，使用此方法进行反馈
     * @param result
     */
    void onResult(String result);
}
