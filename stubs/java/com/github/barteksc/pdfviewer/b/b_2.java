/*
 * Stand-in for the load-complete listener (OnLoadCompleteListener) of the android-pdf-viewer library the app ships under obfuscated names.
 * Not the shipped library (no PDF rendering here).
 */
package com.github.barteksc.pdfviewer.b;

public interface b_2 {

    /** The document is loaded; nbPages is its page count. */
    void a(int nbPages);
}
