package com.zalrivo.mobvdt200.bean;

/**
 * Backend reply whose payload is the "data" object itself:
 * {"success":..,"errcode":"..","data":{...}}. It differs from
 * {@link com.zalrivo.mobvdt200.remote.common.callback.ServerCallbackModel}, whose "data" wraps a
 * "result", so it cannot be that class; a reply carrying the payload in "result" instead is
 * read too.
 */
public class ServerDataCallback<T> {

    private boolean success;
    private String errcode;
    private T data;
    private T result;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrcode() {
        return errcode;
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    /** The payload: "data", or "result" when the reply has no "data". */
    public T getData() {
        return data != null ? data : result;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "ServerDataCallback{success=" + success + ", errcode=" + errcode + ", data=" + getData() + '}';
    }
}
