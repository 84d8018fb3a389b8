/*
 * Renders the report body as a series of sections, each made of a heading, a summary line, a
 * column-header row and data rows, with horizontal rules between them. Callers fill the public
 * lists beforehand. headings, values, columnCounts and rowCounts hold one entry per section.
 * columnHeaders and columnWidths hold every section's columns back to back, rowCellCounts every
 * row's cell count, and cellTexts every row's cells. addSections walks these lists with running
 * offsets and passes each section's slice to the drawing helpers.
 */
package com.zalrivo.pdfpreview.report;

import android.content.Context;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.draw.LineSeparator;
import com.zalrivo.pdfpreview.model.ShopInfo;

import java.util.ArrayList;

public class SectionReport extends ReportBuilder {

    public SectionReport(Context context, ShopInfo shopInfo, String reportName) {
        super(context, shopInfo, reportName);
    }

    /**
     * values, columnCounts and rowCounts are read at every index below headings.size(), so they
     * need at least as many entries.
     */
    public ArrayList<String> headings = null;
    public ArrayList<String> values = null;
    public ArrayList<Integer> columnCounts = null;
    public ArrayList<String> columnHeaders = null;
    /**
     * Read in step with columnHeaders; both must cover the sum of all columnCounts.
     */
    public float[] columnWidths = null;
    public ArrayList<String> cellTexts = null;
    public ArrayList<Integer> rowCounts = null;
    public ArrayList<Integer> rowCellCounts = null;

    /**
     * One rule before and one after the sections frame the whole body.
     */
    @Override
    protected void addContent() throws DocumentException {
        document.add(new LineSeparator());
        addSections();
        document.add(new LineSeparator());
    }

    // Sections are stored in flat lists; the running indexes point at the current section's slice.
    private void addSections() throws DocumentException {
        int sectionIndex = 0;
        int allColumnHeaderIndex = 0;
        int allRowsIndex = 0;
        int allCellsIndex = 0;

        while (sectionIndex < headings.size()) {
            float[] columnWidths;
            ArrayList<String> columnHeaders;
            ArrayList<String> cellTexts;
            ArrayList<Integer> rowCellCounts;

            // Example: with columnCounts [2, 3], the second section reads widths and headers at
            // indexes 2 to 4.
            int columnCount = this.columnCounts.get(sectionIndex);
            columnWidths = new float[columnCount];
            columnHeaders = new ArrayList<String>();
            for (int headerIndex = allColumnHeaderIndex;
                 headerIndex < allColumnHeaderIndex + columnCount;
                 headerIndex++) {
                columnWidths[headerIndex - allColumnHeaderIndex] = this.columnWidths[headerIndex];
                columnHeaders.add(this.columnHeaders.get(headerIndex));
            }

            rowCellCounts = new ArrayList<Integer>();
            int rowCount = 0;
            int cellCount = 0;
            // Adds up this section's row cell counts to find how many cellTexts entries it owns;
            // rows of 3 and 2 cells take 5 entries.
            for (int rowIndex = 0; rowIndex < this.rowCounts.get(sectionIndex); rowIndex++) {
                cellCount += this.rowCellCounts.get(allRowsIndex + rowIndex);
                rowCellCounts.add(this.rowCellCounts.get(allRowsIndex + rowIndex));
                rowCount++;
            }

            cellTexts = new ArrayList<String>();
            for (int cellIndex = allCellsIndex;
                 cellIndex < allCellsIndex + cellCount;
                 cellIndex++) {
                cellTexts.add(this.cellTexts.get(cellIndex));
            }

            //draw cells
            addSectionHeading(headings.get(sectionIndex), values.get(sectionIndex));
            document.add(new LineSeparator());
            addHeaderRow(columnWidths, columnHeaders);
            document.add(new LineSeparator());
            addDataRows(columnWidths, cellTexts, rowCellCounts);

            //add section splitter
            document.add(new LineSeparator());

            //load next
            allColumnHeaderIndex += columnCount;
            // Each offset moves forward by exactly what this section used, so the lists must be
            // laid out in section order with no gaps.
            allCellsIndex += cellCount;
            allRowsIndex += rowCount;
            sectionIndex++;
        }
    }

    /**
     * Writes the text as a full-width, one-column, borderless table. An add failure is only
     * printed.
     */
    private void addSectionTitle(String content, Font font) {
        PdfPTable table = createTable(new float[] { 1 });// the Ratio
        PdfPCell titleCell = createCell();
        titleCell.setPhrase(new Paragraph(content, font));
        table.addCell(titleCell);
        try {
            document.add(table);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared cell style with 5 points of padding. The final setBorderWidth(0) makes every side
     * invisible.
     */
    private PdfPCell createCell() {
        PdfPCell cell = new PdfPCell();

        cell.setPadding(5);
        cell.setBorderColor(BaseColor.GRAY);
        cell.disableBorderSide(PdfPCell.LEFT);
        cell.disableBorderSide(PdfPCell.RIGHT);

        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);

        cell.setBorderWidth(0);//Don't show line of cell
        return cell;
    }

    /**
     * The column count comes from the array length, and setWidths treats the values as ratios, so
     * {1, 3} gives one quarter and three quarters.
     */
    private PdfPTable createTable(float[] columnWidths) {
        PdfPTable table = new PdfPTable(columnWidths.length);
        table.setWidthPercentage( 100);
        table.setHorizontalAlignment(Element.ALIGN_LEFT);
        try {
            table.setWidths(columnWidths);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return table;
    }

    private void addSectionHeading(String section, String content) {
        Font font;
        font = new Font(baseFont, 12, Font.BOLD);
        addSectionTitle(section, font);

        font = new Font(baseFont, 10, Font.NORMAL);
        addSectionTitle(content, font);
    }

    /**
     * Nothing is written when columnWidths is null. One styled cell is re-added for each column
     * with a new phrase, which works because addCell stores a copy. columnHeaders needs at least
     * columnWidths.length entries.
     */
    private void addHeaderRow(float[] columnWidths, ArrayList<String> columnHeaders) throws DocumentException {
        PdfPTable table;
        PdfPCell cell;
        Font font = new Font(baseFont, 10, Font.NORMAL);

        if (columnWidths != null) {
            table = new PdfPTable(columnWidths.length);
            table.setWidthPercentage( 100);
            table.setHorizontalAlignment(Element.ALIGN_LEFT);
            table.setWidths(columnWidths);

            //Here write titles.
            cell = new PdfPCell();

            cell.setPadding(5);
            cell.setBorderColor(BaseColor.GRAY);
            cell.disableBorderSide(PdfPCell.LEFT);
            cell.disableBorderSide(PdfPCell.RIGHT);
            cell.setVerticalAlignment( Element.ALIGN_MIDDLE);
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            cell.setBorderWidth(0);

            for (int columnIndex = 0; columnIndex < columnWidths.length; columnIndex++) {
                String content = columnHeaders.get(columnIndex);
                cell.setPhrase(new Paragraph(content, font));
                table.addCell(cell);
            }
            document.add(table);
        }
    }

    /**
     * Each row becomes its own full-width table. A row with fewer cells than columns is padded
     * with empty cells. Cells beyond the column count are skipped but still consumed. Example:
     * with 3 columns and row counts [3, 1], row one reads cells 0 to 2, and row two reads cell 3
     * followed by two blanks.
     */
    private void addDataRows(float[] columnWidths, ArrayList<String> cellTexts, ArrayList<Integer> rowCellCounts) throws DocumentException {
        PdfPTable table;
        int cellNum;
        Font font = new Font( baseFont, 10, Font.NORMAL);
        int cellIndex;

        if (columnWidths != null) {
            cellIndex = 0;

            for (int rowIndex = 0; rowIndex < rowCellCounts.size(); rowIndex++) {
                table = createTable(columnWidths);
                PdfPCell cell = createCell();

                cellNum = rowCellCounts.get(rowIndex);
                for (int columnIndex = 0; columnIndex < columnWidths.length; columnIndex++) {
                    String cellText = "";
                    if (columnIndex < cellNum) {
                        cellText = cellTexts.get(cellIndex + columnIndex);
                    }

                    cell.setPhrase(new Paragraph(cellText, font));
                    table.addCell(cell);
                }
                document.add(table);

                LineSeparator ls = new LineSeparator();
                ls.setLineWidth( 0.5f);

                // The offset moves by the row's own count, not the column count, so short rows do
                // not shift the following rows.
                cellIndex += cellNum;
            }
        }
    }
}
