/*
 * Stand-in for the document view (PDFView) and its Configurator of the android-pdf-viewer library the app ships under obfuscated names.
 * Not the shipped library (no PDF rendering here).
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.b.b_2;
import com.github.barteksc.pdfviewer.b.c_2;
import com.github.barteksc.pdfviewer.b.d_2;
import com.github.barteksc.pdfviewer.scroll.a_2;
import com.itextpdf.text.pdf.PdfReader;

import java.io.File;
import java.io.InputStream;

/**
 * Shows which document is open, its current page and its page count (read with iText's
 * PdfReader) instead of rendering the pages. Listeners are called on the main thread.
 */
public class PDFView extends RelativeLayout {

    private final TextView infoView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int currentPage;
    private int pageCount;

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        infoView = new TextView(context);
        infoView.setGravity(Gravity.CENTER);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(infoView, lp);
    }

    /** Opens a PDF file. */
    public Configurator a(File file) {
        return new Configurator(file, null);
    }

    /** Opens a PDF from the app's assets. */
    public Configurator a(String assetName) {
        return new Configurator(null, assetName);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageCount() {
        return pageCount;
    }

    private void show(String name, int page, int count) {
        currentPage = page;
        pageCount = count;
        infoView.setText(name + "\n" + (page + 1) + " / " + count);
    }

    /** Collects the options of one load; {@link #a()} loads. */
    public class Configurator {

        private final File file;
        private final String assetName;
        private int defaultPage;
        private b_2 onLoad;
        private c_2 onPageChange;
        private d_2 onError;

        Configurator(File file, String assetName) {
            this.file = file;
            this.assetName = assetName;
        }

        /** Swiping between pages (accepted, nothing to swipe here). */
        public Configurator a(boolean enableSwipe) {
            return this;
        }

        /** Double tap zoom (accepted). */
        public Configurator b(boolean enableDoubletap) {
            return this;
        }

        /** Annotation rendering (accepted). */
        public Configurator c(boolean enableAnnotationRendering) {
            return this;
        }

        /** Horizontal swiping (accepted). */
        public Configurator d(boolean swipeHorizontal) {
            return this;
        }

        /** Antialiasing (accepted). */
        public Configurator e(boolean enableAntialiasing) {
            return this;
        }

        /** The page shown first, counted from 0. */
        public Configurator a(int page) {
            this.defaultPage = page;
            return this;
        }

        /** Space between pages in dp (accepted). */
        public Configurator b(int spacing) {
            return this;
        }

        /** The document password (accepted; encrypted documents are not opened here). */
        public Configurator a(String password) {
            return this;
        }

        /** A scroll handle (accepted). */
        public Configurator a(a_2 scrollHandle) {
            return this;
        }

        public Configurator a(b_2 listener) {
            this.onLoad = listener;
            return this;
        }

        public Configurator a(c_2 listener) {
            this.onPageChange = listener;
            return this;
        }

        public Configurator a(d_2 listener) {
            this.onError = listener;
            return this;
        }

        /** Reads the page count on a worker thread, then shows the document and calls back. */
        public void a() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int count = 0;
                    Throwable error = null;
                    PdfReader reader = null;
                    try {
                        if (file != null) {
                            reader = new PdfReader(file.getAbsolutePath());
                        } else {
                            InputStream in = getContext().getAssets().open(assetName);
                            try {
                                reader = new PdfReader(in);
                            } finally {
                                in.close();
                            }
                        }
                        count = reader.getNumberOfPages();
                    } catch (Throwable t) {
                        error = t;
                    } finally {
                        if (reader != null) {
                            reader.close();
                        }
                    }
                    final int pages = count;
                    final Throwable failure = error;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            deliver(pages, failure);
                        }
                    });
                }
            }, "PDFView-load").start();
        }

        private void deliver(int pages, Throwable failure) {
            if (failure != null) {
                if (onError != null) {
                    onError.a(failure);
                }
                return;
            }
            int page = Math.max(0, Math.min(defaultPage, pages - 1));
            show(file != null ? file.getName() : assetName, page, pages);
            if (onLoad != null) {
                onLoad.a(pages);
            }
            if (onPageChange != null) {
                onPageChange.a(page, pages);
            }
        }
    }
}
