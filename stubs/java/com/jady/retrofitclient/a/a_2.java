/*
 * Stand-in for the obfuscated HTTP callback of the RetrofitClient library the app ships
 * (HttpCallback<T>). Not the shipped library.
 */
package com.jady.retrofitclient.a;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Receives the body of one request, or an error message, on the main thread.
 * {@link #genericityType} is the first type argument given to the callback's class (for
 * {@code new Sub<Foo<Bar>, X>(){}} it is {@code Foo<Bar>}); a raw callback gets Object.
 */
public abstract class a_2<T> {

    protected Type genericityType;

    public a_2() {
        Type type = Object.class;
        Type superType = getClass().getGenericSuperclass();
        if (superType instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) superType).getActualTypeArguments();
            if (args.length > 0 && (args[0] instanceof Class || args[0] instanceof ParameterizedType)) {
                type = args[0];
            }
        }
        genericityType = type;
    }

    /** The response body of a successful (HTTP 2xx) request. */
    public abstract void onResponse(String body);

    /** Why the request failed. */
    public abstract void onError(String message);
}
