/*
 * Mutable description of a PDF layout. It holds a title and subtitle, text arrays for columns,
 * rows, cells, footers, labels, values, units, notes and lines, and image paths, font names,
 * author, keywords and section lists. Three shared float arrays sit beside these fields. Of the
 * stored values, only the title, the subtitle and the two section lists have getters.
 */
package com.zalrivo.pdfpreview.model;

import java.util.ArrayList;

public class PdfTemplate {

    //Constants
    public static final float[] boxBounds = {0.11F, 0.39000002F, 0.11F, 0.39000002F};
    public static final float[] lineSpan = {0.11F, 0.89F};
    public static final float[] cellPadding = {0.2F, 0.2F, 0.4F, 0.2F};
    //Fields
    private String title = null;
    /**
     * Every field starts null, and each setter stores the passed reference without copying it, so
     * later edits by the caller show through.
     */
    private String[] columnNames = null;
    private String[] rowNames = null;
    private String[] cellTexts = null;
    private String[] footerTexts = null;
    private String[] labelTexts = null;
    private String[] valueTexts = null;
    private String[] unitTexts = null;
    private String[] noteTexts = null;
    private String subtitle = null;
    private String[] imagePaths = null;
    private String[] fontNames = null;
    private String author = null;
    private ArrayList<String> keywords = null;
    private String[] lineTexts = null;
    private ArrayList<String> sectionNames = null;
    private ArrayList<String> sectionItems = null;

    /**
     * Getters and Setters
     * */
    public void setSectionNames(ArrayList<String> sectionNames) {
        this.sectionNames = sectionNames;
    }

    public void setSectionItems(ArrayList<String> sectionItems) {
        this.sectionItems = sectionItems;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setColumnNames(String[] columnNames) {
        this.columnNames = columnNames;
    }

    public void setRowNames(String[] rowNames) {
        this.rowNames = rowNames;
    }

    public void setCellTexts(String[] cellTexts) {
        this.cellTexts = cellTexts;
    }

    public void setFooterTexts(String[] footerTexts) {
        this.footerTexts = footerTexts;
    }

    public void setLabelTexts(String[] labelTexts) {
        this.labelTexts = labelTexts;
    }

    public void setValueTexts(String[] valueTexts) {
        this.valueTexts = valueTexts;
    }

    public void setUnitTexts(String[] unitTexts) {
        this.unitTexts = unitTexts;
    }

    public void setNoteTexts(String[] noteTexts) {
        this.noteTexts = noteTexts;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setImagePaths(String[] imagePaths) {
        this.imagePaths = imagePaths;
    }

    public void setFontNames(String[] fontNames) {
        this.fontNames = fontNames;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setKeywords(ArrayList<String> keywords) {
        this.keywords = keywords;
    }

    public void setLineTexts(String[] lineTexts) {
        this.lineTexts = lineTexts;
    }

    /**
     * Returns null until setTitle is called; the other three getters also return null until their
     * setters run.
     */
    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public ArrayList<String> getSectionNames() {
        return sectionNames;
    }

    public ArrayList<String> getSectionItems() {
        return sectionItems;
    }
}
