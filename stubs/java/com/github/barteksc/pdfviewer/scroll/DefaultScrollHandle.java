/*
 * Stand-in for the default scroll handle (DefaultScrollHandle) of the android-pdf-viewer library the app ships under obfuscated names.
 * Not the shipped library (no PDF rendering here).
 */
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;
import android.view.View;

public class DefaultScrollHandle extends View implements a_2 {

    public DefaultScrollHandle(Context context) {
        super(context);
    }
}
