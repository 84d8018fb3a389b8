/*
 * Stand-in for the scroll-handle interface (ScrollHandle) of the android-pdf-viewer library the app ships under obfuscated names.
 * Not the shipped library (no PDF rendering here).
 */
package com.github.barteksc.pdfviewer.scroll;

/** A handle shown beside the document to scroll it. */
public interface a_2 {
}
