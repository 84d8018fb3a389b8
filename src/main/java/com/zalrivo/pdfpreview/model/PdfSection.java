/*
 * Section record of a title, body text and a KeyValue list, all public fields that start null.
 */
package com.zalrivo.pdfpreview.model;

import java.util.List;

public class PdfSection {

    //Objects
    public String title;
    public String content;
    public List<KeyValue> items;
}
