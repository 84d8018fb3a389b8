/*
 * Carries the result of a chat query back to the caller: either failure, or the fetched chat
 * beans.
 */
package com.zalrivo.mobvdt200.datalogging.callback;

import com.zalrivo.mobvdt200.bean.DataloggingChatBean;

import java.util.List;

public interface ChatQueryCallback {

    void onQueryChatResponseFailed();

    void onQueryChatResponseSuccess(List<DataloggingChatBean> beans);

}
