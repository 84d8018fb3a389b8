/*
 * Draws the section's table as a full-width grid: a dark header row with white bold text, then the
 * flat rows list laid out row by row, columnCount cells per table row, with alternating grey and
 * white backgrounds. setAlignments must run before addTable, because it sets columnCount and fills
 * the per-column alignments that addTable indexes.
 */
package com.zalrivo.pdfpreview.report;

import android.content.Context;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.zalrivo.pdfpreview.model.ShopInfo;

import java.util.List;

public class GridTableSection extends AbstractTableSection {

    /**
     * One entry per column, each left, center or right; stays null until setAlignments is called.
     */
    private int[] alignments;

    public GridTableSection(Context context, ShopInfo shopInfo, String title, List<String> headers, List<String> rows, float widths[]) {
        super(context, shopInfo, title, headers, rows, widths);
    }

    @Override
    protected void addTable() throws DocumentException {
        PdfPTable infoTable = new PdfPTable(columnCount);
        infoTable.setWidthPercentage(100.0f);
        infoTable.setHorizontalAlignment(Element.ALIGN_LEFT);
        if (widths != null) {
            // Applied only when given; its length has to match columnCount.
            infoTable.setWidths(widths);
        }
        if (headers != null) {
            int headerCount = headers.size();
            if (headerCount > 0) {
                Font headingFont = new Font(baseFont, 11.0f, Font.BOLD);
                headingFont.setColor(255, 255, 255);
                // One styled cell is reused for every header; only its alignment and phrase change
                // per column.
                PdfPCell headerCell = new PdfPCell();
                headerCell.setBorderColor(new BaseColor(213, 213, 213));
                headerCell.setBackgroundColor(BaseColor.DARK_GRAY);
                headerCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                headerCell.setPadding(5f);
                headerCell.disableBorderSide(Rectangle.LEFT);
                headerCell.disableBorderSide(Rectangle.RIGHT);
                for (int i = 0; i < headerCount; ++i) {
                    headerCell.setHorizontalAlignment(alignments[i]);
                    String header = headers.get(i);
                    headerCell.setPhrase(new Paragraph(header, headingFont));
                    infoTable.addCell(headerCell);
                }
            }
        }
        if (rows != null) {
            int len = rows.size();
            // textFont may still be 14pt bold from addReportName, so it is set back to 10pt normal
            // before any row is written.
            if (textFont == null) {
                textFont = new Font(baseFont, 10f, Font.NORMAL);
            } else {
                textFont.setSize(10f);
                textFont.setStyle(Font.NORMAL);
            }
            PdfPCell contentCell = new PdfPCell();
            contentCell.setPadding(5f);
            contentCell.setBorderColor(BaseColor.GRAY);
            contentCell.disableBorderSide(Rectangle.LEFT);
            contentCell.disableBorderSide(Rectangle.RIGHT);
            contentCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            // Each pass takes the next columnCount texts as one table row. With columnCount 3 and
            // 7 texts, rows start at 0, 3 and 6, and the last row gets only one cell because
            // indexes 7 and 8 fail the length check.
            for (int i = 0; i < len; i += columnCount) {
                for (int j = 0; j < columnCount; ++j) {
                    if ((i + j) >= len)
                        continue;
                    // Alternate row background
                    if ((i % (columnCount * 2)) == 0) {
                        contentCell.setBackgroundColor(new BaseColor(247, 247, 247));
                    } else {
                        contentCell.setBackgroundColor(BaseColor.WHITE);
                    }
                    contentCell.setHorizontalAlignment(alignments[j]);
                    String row = rows.get(i + j);
                    Paragraph cellParagraph = new Paragraph(row, textFont);
                    contentCell.setPhrase(cellParagraph);
                    infoTable.addCell(contentCell);
                }
            }
        }
        document.add(infoTable);
    }

    public void setAlignments(int[] alignments) {
        // Headers decide the column count when present and non-empty; widths are consulted only
        // when headers is null, and if neither applies columnCount keeps its current value.
        if (headers != null) {
            int headerCount = headers.size();
            if (headerCount > 0) {
                columnCount = headerCount;
            }
        } else if (widths != null) {
            int widthCount = widths.length;
            if (widthCount > 0) {
                columnCount = widthCount;
            }
        }
        this.alignments = new int[columnCount];
        int totalAlignCount = alignments == null ? 0 : alignments.length;
        // Only the first min(given, columnCount) alignments are copied; with 2 given for 3 columns
        // the third keeps the array default 0, the value of Element.ALIGN_LEFT, and surplus
        // alignments are ignored.
        int len = Math.min(totalAlignCount, columnCount), i = 0, j = 0;
        for (; i < len; ++i, ++j) {
            int alignment = alignments[i];
            switch (alignment) {
                case Element.ALIGN_LEFT:
                    this.alignments[i] = Element.ALIGN_LEFT;
                    break;
                case Element.ALIGN_CENTER:
                    this.alignments[i] = Element.ALIGN_CENTER;
                    break;
                case Element.ALIGN_RIGHT:
                    this.alignments[i] = Element.ALIGN_RIGHT;
                    break;
                // Any value other than left, center or right, such as a justify constant, falls
                // back to left.
                default:
                    this.alignments[i] = Element.ALIGN_LEFT;
                    break;
            }
        }
        for (; j < len; ++j) {
            this.alignments[j] = Element.ALIGN_LEFT;
        }
    }
}
