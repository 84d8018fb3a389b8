/*
 * Adapts a raw string response into a typed result for a callback. When the target type is plain
 * String or Object the text is passed through; otherwise Gson parses it from JSON into
 * genericityType, the type held by the superclass. Parse failures go to onGsonParseException
 * instead of onSuccess, and transport errors go straight to onFail.
 */
package com.zalrivo.mobvdt200.remote.common.callback;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jady.retrofitclient.a.a_2;

public abstract class CommonHttpCallback<T,B> extends a_2<T> {
    private Gson annoGson;

    public void activeExposeAnnotation(){
        annoGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    }


    @Override
    public void onResponse(String response) {

        boolean isPlainType = false;
        if (genericityType instanceof Class){
            String plainType = ((Class) genericityType).getSimpleName();
            switch (plainType){
                case "String":
                case "Object":
                    isPlainType = true;
                    break;
                default:
                    isPlainType = false;
            }
        }
        if (isPlainType)
            onSuccess((T)response);
        else {
            T tObj;
            try {
                tObj = (annoGson!=null?annoGson:new Gson()).fromJson(response,genericityType);
            }catch (Exception e){
                onGsonParseException(response,e.getMessage());
                return;
            }
            onSuccess(tObj);
        }

    }

    @Override
    public void onError(String message) {
        onFail(message);
    }

    /**
     * let sub override onFail
     */
    public abstract void onFail(String errorMsg);

    /**
     * let sub override
     */
    public abstract void onSuccess(T result);

    public void onGsonParseException(String resultStr,String errorMsg){

    }


}
