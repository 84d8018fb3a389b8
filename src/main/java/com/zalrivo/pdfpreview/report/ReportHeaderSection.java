/*
 * Builds a report page entirely from one PdfTableInfo: the inherited header, two side-by-side
 * columns of label/value pairs, a source line with a label note, and two bordered grid sections,
 * each optionally paired with a small caption and status box on the right. Grid cells and the
 * status box share applyStatusStyle, which reads a numeric prefix on each text to color it red,
 * green or black.
 */
package com.zalrivo.pdfpreview.report;

import android.content.Context;
import android.text.TextUtils;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.zalrivo.pdfpreview.model.PdfTableInfo;
import com.zalrivo.pdfpreview.model.ShopInfo;
import com.zalrivo.pdfpreview.util.Constants;

import java.util.List;

public class ReportHeaderSection extends ReportBuilder {

    private PdfTableInfo reportData;

    public ReportHeaderSection(Context context, ShopInfo shopInfo, PdfTableInfo reportData) {
        // Constants.tempPdfFile goes where other sections pass their title.
        super(context, shopInfo, Constants.tempPdfFile);
        this.reportData = reportData;
    }

    @Override
    protected void addContent() throws DocumentException {
        addHeader();
        addInfoColumns();
        addSourceAndLabel();
        // Both sections share the same caption; the first pairs the names with the note, the
        // second pairs the values with the unit.
        addSection(reportData.getTableTitle(), reportData.getNames(), reportData.getCaption(), reportData.getNote());
        addSection(reportData.getFooter(), reportData.getValues(), reportData.getCaption(), reportData.getUnit());
    }

    private void addInfoColumns() throws DocumentException {
        PdfPTable columnsTable = new PdfPTable(2);
        columnsTable.setWidthPercentage(100.0f);
        columnsTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);

        // The left column gets 10pt right padding on its value cells to keep it apart from the
        // right column.
        PdfPTable columnTable = createInfoColumn(reportData.getHeaders(), 10);
        columnsTable.addCell(columnTable);

        columnTable = createInfoColumn(reportData.getRows(), 0);
        columnsTable.addCell(columnTable);

        document.add(columnsTable);
    }

    private PdfPTable createInfoColumn(String[] items, int paddingRight) {
        float widths[] = new float[]{1f, 2f};
        PdfPTable infoTable = new PdfPTable(widths);
        infoTable.setWidthPercentage(50f);

        Font headingFont = new Font(baseFont, 9f, Font.BOLD);
        Font contentFont = new Font(baseFont, 9f, Font.NORMAL);

        // Each item becomes two cells of a 1:2 row, a bold label and a normal value.
        int length = items.length;
        for (int j, i = 0; i < length; ++i) {

            // Split "label:value" after the colon
            String content = items[i];
            // The colon stays with the label: Make:Ford gives Make: and Ford; with no colon
            // indexOf is -1, so j is 0, the label is empty and the whole item is the value.
            j = content.indexOf(":") + 1;
            String header = content.substring(0, j);
            content = content.substring(j);

            PdfPCell itemCell = new PdfPCell();
            itemCell.setBorder(Rectangle.NO_BORDER);
            itemCell.setPaddingTop(10f);
            itemCell.setPhrase(new Phrase(header, headingFont));
            itemCell.setPaddingLeft(0f);
            infoTable.addCell(itemCell);

            itemCell = new PdfPCell();
            itemCell.setBorder(Rectangle.NO_BORDER);
            itemCell.setPaddingTop(10f);
            itemCell.setPhrase(new Phrase(content, contentFont));
            itemCell.setPaddingLeft(6f);
            itemCell.setPaddingRight(paddingRight);

            infoTable.addCell(itemCell);
        }

        return infoTable;
    }

    private void addSourceAndLabel() throws DocumentException {
        String title = reportData.getSource();
        String note = reportData.getLabel();
        // Uses textFont in whatever size and style it currently has.
        Paragraph contactElement = new Paragraph(title, textFont);
        contactElement.setAlignment(Element.ALIGN_LEFT);
        contactElement.setSpacingBefore(16f);
        contactElement.setSpacingAfter(10f);
        document.add(contactElement);

        float[] widths = { 0.836f, 0.164f };
        PdfPTable contactTable = new PdfPTable(widths);
        contactTable.setWidthPercentage(100.0f);

        Font font = new Font(baseFont, 9f, Font.NORMAL);
        PdfPCell contactCell = new PdfPCell();
        contactCell.setVerticalAlignment(Element.ALIGN_TOP);
        contactCell.setBorder(Rectangle.NO_BORDER);
        contactCell.setPhrase(new Phrase(note, font));
        contactTable.addCell(contactCell);

        contactCell = new PdfPCell();
        // A single-space phrase fills the second column so the row has both cells.
        Phrase information = new Phrase(" ");
        contactCell.setBorder(Rectangle.NO_BORDER);
        contactCell.setPhrase(information);
        contactTable.addCell(contactCell);

        document.add(contactTable);
    }

    private void addSection(String label, List<String> infomations, String unitWord, String unit) throws DocumentException {
        float[] widths;
        widths = new float[2];
        widths[0] = 0.76f;
        widths[1] = 0.24f;
        PdfPTable sectionTable = new PdfPTable(widths);
        sectionTable.setWidthPercentage(100.0f);
        sectionTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        sectionTable.getDefaultCell().setPadding(0f);

        // createItemTable writes the label straight to the document, so it appears above this
        // outer table, which is added only at the end.
        PdfPTable section = createItemTable(label, infomations);
        sectionTable.addCell(section);

        // The right-hand caption box is drawn only when there is at least one data entry.
        if (infomations.size() > 0) {
            section = createInfoCell(unitWord, unit);
            sectionTable.addCell(section);
        }

        document.add(sectionTable);
    }

    private PdfPTable createItemTable(String label, List<String> data) throws DocumentException {
        Paragraph contactElement = new Paragraph(label, textFont);
        contactElement.setAlignment(Element.ALIGN_LEFT);
        contactElement.setSpacingBefore(16f);
        contactElement.setSpacingAfter(10f);
        document.add(contactElement);

        // Column widths come from reportData; each entry's values fill these columns in order.
        PdfPTable table = new PdfPTable(reportData.getWidths());
        table.setWidthPercentage(76.0f);

        // One cell is restyled and added for every value of every entry.
        PdfPCell dataCell = new PdfPCell();
        dataCell.setFixedHeight(23f);
        dataCell.setBorderColor(new BaseColor(213, 213, 213));
        dataCell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        dataCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        dataCell.setHorizontalAlignment(Element.ALIGN_CENTER);

        String content;
        for (int length = data.size(), i = 0; i < length; ++i) {
            content = data.get(i);
            // Entries that are empty or contain no comma are skipped, so a one-value entry never
            // appears.
            if (TextUtils.isEmpty(content) || !content.contains(",")) {
                continue;
            }

            // split drops trailing empty strings, so 1:High,Normal, gives two cells, a red High
            // and a black Normal.
            String[] infomations = content.split(",");
            // Only the first row keeps the grey background
            if (i != 0) {
                dataCell.setBackgroundColor(BaseColor.WHITE);
            }

            for (int j = 0; j < infomations.length; ++j) {
                applyStatusStyle(dataCell, infomations[j]);
                table.addCell(dataCell);
            }
        }

        return table;
    }

    private PdfPTable createInfoCell(String caption, String information) {
        float[] widths;
        PdfPTable subTable;
        widths = new float[2];
        widths[0] = 1f;
        widths[1] = 3f;
        // A 1:3 table: a grey caption cell and a blank cell, then the same cell turned white with
        // the styled status text and the blank cell again.
        subTable = new PdfPTable(widths);
        subTable.setWidthPercentage(27.0f);

        PdfPCell subCell = new PdfPCell();
        subCell.setFixedHeight(23f);
        subCell.setBorderColor(new BaseColor(213, 213, 213));
        subCell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        subCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        subCell.setHorizontalAlignment(Element.ALIGN_CENTER);

        Font font = new Font(baseFont, 8f, Font.NORMAL);
        subCell.setPhrase(new Phrase(caption, font));
        subTable.addCell(subCell);

        PdfPCell blankCell = new PdfPCell();
        Phrase blankPhrase = new Phrase(" ");
        blankCell.setBorder(Rectangle.NO_BORDER);
        blankCell.setPhrase(blankPhrase);
        subTable.addCell(blankCell);

        subCell.setBackgroundColor(BaseColor.WHITE);
        applyStatusStyle(subCell, information);
        subTable.addCell(subCell);

        subTable.addCell(blankCell);
        return subTable;
    }

    // Content is "type:text"; type 1 is shown red, type 2 green, others black
    private void applyStatusStyle(PdfPCell dataCell, String content) {
        String[] infomations;
        // Empty text becomes 0: followed by a space, and text without a colon gets a 0: prefix, so
        // Normal is shown black as Normal.
        content = TextUtils.isEmpty(content) ? "0:" + " " : ((!content.contains(":")) ? "0:" + content : content);
        // After that step the content always holds a colon, and the -1 limit keeps trailing empty
        // parts, so index 1 always exists.
        infomations = content.split(":", -1);
        // The part before the first colon is the type; if it is not an integer the whole content is
        // shown black. "1:" shows empty text, and "1:a:b" shows only "a".
        int type;
        String text;
        try {
            type = Integer.valueOf(infomations[0]);
            text = infomations[1];
        } catch (NumberFormatException e) {
            type = 0;
            text = content;
        }

        // A new font per call keeps one cell's color from carrying over to the next.
        Font font = new Font(baseFont, 8f, Font.NORMAL);
        if (type == 1) {
            font.setColor(215,40,42);
        } else if (type == 2) {
            font.setColor(83,178,50);
        } else {
            font.setColor(0,0,0);
        }
        dataCell.setPhrase(new Phrase(text, font));
    }
}
