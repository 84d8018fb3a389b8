package com.zalrivo.mobvdt200.remote.common.callback;

/**
 * The same reply model as {@link ServerCallbackModel}, under the name CommonHttpRequestCallback
 * checks for.
 */
public class ServerDataCallbackModel<T> extends ServerCallbackModel<T> {
}
