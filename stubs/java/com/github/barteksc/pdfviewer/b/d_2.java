/*
 * Stand-in for the error listener (OnErrorListener) of the android-pdf-viewer library the app ships under obfuscated names.
 * Not the shipped library (no PDF rendering here).
 */
package com.github.barteksc.pdfviewer.b;

public interface d_2 {

    /** The document could not be loaded. */
    void a(Throwable t);
}
