/*
 * Builds a report page in a fixed order: the inherited header and vehicle info, an optional bold
 * report name, then a table that each subclass draws in addTable. The constructor only keeps the
 * headers, the flat list of cell texts and the optional column widths for that table.
 */
package com.zalrivo.pdfpreview.report;

import android.content.Context;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.zalrivo.pdfpreview.model.ShopInfo;
import com.zalrivo.pdfpreview.util.PdfUtils;

import java.util.List;

/**
 * Base for sections that draw a title line and then a table. Subclasses must set columnCount
 * before addTable runs, because this class never sets it.
 */
public abstract class AbstractTableSection extends ReportBuilder {

    protected List<String> headers, rows;
    protected int columnCount;
    protected float widths[] = null;

    public AbstractTableSection(Context context, ShopInfo shopInfo, String title, List<String> headers, List<String> rows, float widths[]) {
        super(context, shopInfo, title);
        this.headers = headers;
        this.rows = rows;
        this.widths = widths;
    }

    @Override
    protected void addContent() throws DocumentException {

        addHeader();
        addVehicleInfo();

        addReportName();
        addTable();

    }

    protected abstract void addTable() throws DocumentException;

    private void addReportName() throws DocumentException {
        if(!PdfUtils.isNullOrEmpty(reportName)){
            // This changes the shared textFont in place, so later text that uses it starts out
            // 14pt bold unless it resets the font, as GridTableSection does.
            textFont.setSize(14f);
            textFont.setStyle(Font.BOLD);
            Paragraph contactElement = new Paragraph(reportName, textFont);
            contactElement.setSpacingAfter(8f);
            document.add(contactElement);
        }
    }
}
