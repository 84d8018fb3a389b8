/*
 * Stand-in for the page-change listener (OnPageChangeListener) of the android-pdf-viewer library the app ships under obfuscated names.
 * Not the shipped library (no PDF rendering here).
 */
package com.github.barteksc.pdfviewer.b;

public interface c_2 {

    /** The page shown changed; page counts from 0. */
    void a(int page, int pageCount);
}
