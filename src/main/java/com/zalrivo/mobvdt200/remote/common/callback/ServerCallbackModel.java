package com.zalrivo.mobvdt200.remote.common.callback;

import com.google.gson.annotations.Expose;

/**
 * Gson model of every backend reply: {"success":..,"errcode":"..","result":..,"data":{"result":..}}.
 * Fields carry @Expose so that callbacks using activeExposeAnnotation() still read them.
 */
public class ServerCallbackModel<T> {

    @Expose
    private boolean success;
    @Expose
    private String errcode;
    @Expose
    private T result;
    @Expose
    private DataBean<T> data;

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

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public DataBean<T> getData() {
        return data;
    }

    public void setData(DataBean<T> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "ServerCallbackModel{success=" + success + ", errcode='" + errcode + "', result=" + result
                + ", data=" + data + "}";
    }

    /**
     * The "data" object of a reply; paged and VCI update replies carry their result here.
     */
    public static class DataBean<T> {
        @Expose
        private T result;

        public T getResult() {
            return result;
        }

        public void setResult(T result) {
            this.result = result;
        }

        @Override
        public String toString() {
            return "DataBean{result=" + result + "}";
        }
    }
}
