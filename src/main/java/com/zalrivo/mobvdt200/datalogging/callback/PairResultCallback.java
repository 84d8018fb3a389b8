/*
 * Delivers a list of string pairs on success, or signals an error without data.
 */
package com.zalrivo.mobvdt200.datalogging.callback;

import android.util.Pair;

import java.util.List;

public interface PairResultCallback {

    void onResult(List<Pair<String, String>> pairs);

    void onError();
}
