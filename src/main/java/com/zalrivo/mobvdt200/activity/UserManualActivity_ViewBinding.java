/*
 * Sets UserManualActivity's pdfView from the view with id pdfView inside the source view when
 * constructed; unbind clears both that field and the held activity.
 */
package com.zalrivo.mobvdt200.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.barteksc.pdfviewer.PDFView;
import com.zalrivo.mobvdt200.R;

public class UserManualActivity_ViewBinding implements Unbinder {
    private UserManualActivity target;

    @UiThread
    public UserManualActivity_ViewBinding(UserManualActivity target, View source) {
        this.target = target;

        target.pdfView = Utils.findRequiredViewAsType(source, R.id.pdfView, "field 'pdfView'", PDFView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        UserManualActivity target = this.target;
        // A second unbind throws, since the target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.pdfView = null;
    }
}
