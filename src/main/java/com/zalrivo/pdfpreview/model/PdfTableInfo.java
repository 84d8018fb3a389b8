/*
 * Bean that carries the parts of one table for the PDF. These are header and row text, title,
 * footer, caption, note, unit, source, label, widths, and name and value lists. Every field starts
 * null, and each getter returns the stored reference as is.
 */
package com.zalrivo.pdfpreview.model;

import java.util.ArrayList;

public class PdfTableInfo {

    //Fields
    private String[] headers;
    private String[] rows;
    private String tableTitle;
    private String footer;
    private String caption;
    private String note; //注解
    private String unit;
    private String source;
    private String label;
    /**
     * Arrays and lists are stored by reference, so any later edits the caller makes to them show
     * up through the getters.
     */
    private float[] widths;
    private ArrayList<String> names;
    private ArrayList<String> values;

    /**
     *
     * Getters and Setters
     * */
    public String[] getHeaders() {
        return headers;
    }

    /**
     * No length check ties headers, rows or widths together; keeping them consistent is left to
     * the caller.
     */
    public void setHeaders(String[] headers) {
        this.headers = headers;
    }

    public String[] getRows() {
        return rows;
    }

    public void setRows(String[] rows) {
        this.rows = rows;
    }

    public String getTableTitle() {
        return tableTitle;
    }

    public void setTableTitle(String tableTitle) {
        this.tableTitle = tableTitle;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public float[] getWidths() {
        return widths;
    }

    public void setWidths(float[] widths) {
        this.widths = widths;
    }

    /**
     * Returns null, not an empty list, when setNames was never called.
     */
    public ArrayList<String> getNames() {
        return names;
    }

    public void setNames(ArrayList<String> names) {
        this.names = names;
    }

    public ArrayList<String> getValues() {
        return values;
    }

    public void setValues(ArrayList<String> values) {
        this.values = values;
    }
}
