/*
 * Draws a running header and footer on each PDF page whenever iText ends a page. onEndPage first
 * writes a three-column header: a blank cell, the centred title and a logo. It then picks a
 * footer. Only a "tpmsreport" whose trial has not expired gets the plain page-number footer; every
 * other case gets the web-page footer. The logo is decoded from logoPath if possible, else from a
 * drawable chosen by the PdfUtils trial, lock and special-device flags. Each table has a locked
 * 535-point width and is written at x = 30 on the writer's direct content, outside the document's
 * flow.
 */
package com.zalrivo.pdfpreview.report;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;
import com.zalrivo.pdfpreview.R;
import com.zalrivo.pdfpreview.model.WorkInfo;
import com.zalrivo.pdfpreview.util.PdfUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;

public class PageEventHandler extends PdfPageEventHelper {
    private BaseFont baseFont;
    private Context context;
    public static String defaultTitle;
    private String logoPath;
    /**
     * Header text. The first time addHeader finds it empty, it is replaced by the pdfTitle string
     * resource, and that value is kept for later pages.
     */
    private String title;
    /**
     * Only the exact value "tpmsreport" changes behaviour, through isTpmsReport.
     */
    private String reportType;
    /**
     * Only stores its inputs; nothing is drawn until iText calls onEndPage, which uses the font
     * and context on every page.
     */
    public PageEventHandler(BaseFont baseFont, Context context, String title, String logoPath, String reportType) {
        super();
        this.baseFont = baseFont;
        this.context = context;
        this.logoPath = logoPath;
        this.title = title;
        this.reportType = reportType;
    }

    /**
     * Calling equals on the literal means a null reportType gives false instead of throwing.
     */
    public boolean isTpmsReport(){
        if("tpmsreport".equals(reportType))
            return true;
        else
            return false;
    }

    /**
     * iText calls this once per finished page. Trial expiry is checked before report type, so an
     * expired trial gets the web-page footer even for a tpmsreport.
     */
    @Override
    public void onEndPage(PdfWriter writer, Document document) {
        addHeader(writer, document);

        if (PdfUtils.isTrialExpired()) {
            addWebPageFooter(writer, document);

        } else if(isTpmsReport()){
            addPageNumberFooter(writer, document);

        }else {
            addWebPageFooter(writer, document);
        }
    }

    /**
     * Appends one logo cell, the third column of addHeader's 1:3:1 layout. The Bitmap is
     * re-encoded to PNG bytes because iText's Image is built from encoded image data, not from an
     * Android Bitmap.
     */
    public void addLogo(PdfPTable table) {
        Image logoImg = null;
        PdfPCell headerImagCell;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        Bitmap bitmap = null;
        // With no custom path, the drawable follows the order trial expired, locked, special
        // device, default, and the first true flag wins.
        if (PdfUtils.isNullOrEmpty(logoPath)) {
            if (PdfUtils.isTrialExpired()) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.car_big_mexico);
            }
            else if (PdfUtils.isLocked()) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.car_big_im600_logo);
            }
            else if (PdfUtils.isSpecialDevice()) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.rl_logo_auro_pdf);
            }
            else {
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.car_big);
            }
        }
        else {
            try {
                // decodeFile returns null for a missing or non-image file, so that case reaches
                // the null check below rather than the catch.
                bitmap = BitmapFactory.decodeFile(logoPath);
            } catch (Exception e) {
            }
        }

        // Handles a custom path that failed to decode, using the same flag order as the no-path
        // case.
        if(bitmap == null){
            if (PdfUtils.isTrialExpired()) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.car_big_mexico);
            }
            else if (PdfUtils.isLocked()) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.car_big_im600_logo);
            }
            else if (PdfUtils.isSpecialDevice()) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.rl_logo_auro_pdf);
            }
            else {
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.car_big);
            }
        }

        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

        // If iText cannot read the bytes, the exception is only printed and logoImg stays null.
        try {
            logoImg = Image.getInstance(stream.toByteArray());
        } catch (BadElementException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        headerImagCell = new PdfPCell(logoImg);
        headerImagCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        headerImagCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        headerImagCell.setBorder(0);
        // setBorder(0) clears every side, then a 0.6-point grey bottom rule is set to match the
        // title cells beside it.
        headerImagCell.setBorderWidth(2);
        headerImagCell.setBorderColorBottom(new BaseColor(205,206,205));
        headerImagCell.setBorderWidthBottom(0.6f);
        // A 30-point fixed height with 4 points of padding above and below matches the height of
        // the other header cells.
        headerImagCell.setFixedHeight(30);
        headerImagCell.setPaddingTop(4);
        headerImagCell.setPaddingBottom(4);
        table.addCell(headerImagCell);
    }

    /**
     * Builds the header row and writes it at an absolute position. With ReportBuilder's A4 page
     * and 40-point top margin, top(-30) is 842 - (40 - 30) = 832, so the row's top sits 30 points
     * above the margin line.
     */
    private void addHeader(PdfWriter writer, Document document) {
        Font font = new Font( baseFont, 18, Font.BOLD);
        // A 1:3:1 ratio over 535 points gives columns of 107, 321 and 107 points.
        PdfPTable table = new PdfPTable(new float[] { 1, 3, 1 });// the Ratio
        table.setTotalWidth(535);
        // The locked total width is what writeSelectedRows uses. The 100 percent width matters
        // only when a table is added to the document flow.
        table.setLockedWidth(true);
        table.setWidthPercentage( 100);
        table.setHorizontalAlignment( Element.ALIGN_LEFT);

        // This one cell object is added twice. addCell stores a copy, so changing the phrase and
        // alignment afterwards gives the second column different content.
        PdfPCell headerCell = new PdfPCell();
        headerCell.setFixedHeight(30);
        headerCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        headerCell.disableBorderSide(PdfPCell.LEFT);
        headerCell.disableBorderSide(PdfPCell.RIGHT);
        headerCell.disableBorderSide(PdfPCell.TOP);

        headerCell.setBorderColorBottom(new BaseColor(205,206,205));
        headerCell.setBorderWidthBottom(0.6f);
        // The empty phrase keeps the first column blank, so the wide title column sits centred
        // between it and the logo column.
        headerCell.setPhrase(new Phrase("", font));
        headerCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(headerCell);

        // The fallback is written back into the field, so later pages reuse it without another
        // lookup.
        if (TextUtils.isEmpty(title)) {
            title = context.getString(R.string.pdfTitle);
        }

        headerCell.setPhrase(new Phrase(title, font));
        headerCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(headerCell);

        addLogo(table);
        // Rows 0 to -1 selects every row. The table's top edge is placed at the computed y on the
        // direct content layer.
        table.writeSelectedRows(0, -1, 30, document.top(-30), writer.getDirectContent());
    }

    /**
     * Writes one full-width cell with a grey top rule and the page number on the right. The
     * table's top edge is at bottom(0), the 40-point bottom margin on A4, so the 30-point cell
     * fills the band between y 40 and 10.
     */
    private void addPageNumberFooter(PdfWriter writer, Document document) {
        PdfPTable table = new PdfPTable(1);
        table.setTotalWidth(535);
        table.setLockedWidth(true);
        PdfPCell footerCell = new PdfPCell();
        footerCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        footerCell.setBorder(PdfPCell.TOP);
        footerCell.setBorderColorTop(new BaseColor(205,206,205));
        footerCell.setBorderWidthTop(0.6f);
        footerCell.setFixedHeight(30);
        Font font;
        font = new Font( baseFont, 14, Font.NORMAL);
        // getPageNumber is the number of the page being finished, passed as the format argument of
        // the page string resource.
        footerCell.setPhrase(new Phrase(context.getString(R.string.page,
                writer.getPageNumber()), font));
        footerCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        footerCell.setPaddingRight(20);
        footerCell.setPaddingTop(5);
        table.addCell(footerCell);
        table.writeSelectedRows(0, -1, 30, document.bottom(0), writer
                .getDirectContent());
    }

    /**
     * Writes the shop's web page on the left and the page number on the right when WorkInfo has a
     * web page. Otherwise it writes a single page-number column.
     */
    private void addWebPageFooter(PdfWriter writer, Document document) {
        PdfPTable table = null;
        String webPage = "";
        WorkInfo workInfo = WorkInfo.getWorkInfo();
        if (workInfo != null && !PdfUtils.isNullOrEmpty(workInfo.getWeb_page())) {
            // Two equal columns only when a web page exists. Every other branch makes one column,
            // which the page-number cell fills by itself.
            table = new PdfPTable(new float[] { 1, 1 });
            webPage = workInfo.getWeb_page();
        } else {
            if (PdfUtils.isTrialExpired()) {
                table = new PdfPTable(new float[] { 1 });
            } else if (PdfUtils.isSpecialDevice()) {
                table = new PdfPTable(new float[] { 1 });
            } else if (PdfUtils.isLocked()) {
                table = new PdfPTable(new float[] { 1 });
            } else {
                table = new PdfPTable(new float[] { 1 });
            }
        }
        // writeSelectedRows needs a total width; locking it keeps the footer at 535 points like
        // the header.
        table.setTotalWidth(535);
        table.setLockedWidth(true);

        Font font = new Font(baseFont, 14, Font.NORMAL);
        //Start to write web page in the footer
        if (!PdfUtils.isNullOrEmpty(webPage)) {
            // The web-page text is added through addCell(Phrase), which takes its style from the
            // default cell, so the default cell is styled first.
            table.getDefaultCell().setFixedHeight(30);
            table.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);
            table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
            table.getDefaultCell().setBorder(PdfPCell.TOP);
            table.getDefaultCell().setBorderColorTop(new BaseColor(205, 206, 205));
            table.getDefaultCell().setBorderWidthTop(0.6f);
            table.getDefaultCell().setPaddingRight(10);
            table.getDefaultCell().setPaddingBottom(3); // set bottom
            table.addCell(new Phrase(webPage, font));
        }
        //End to write the web page

        //Start to write the page number
        PdfPCell pageNumCell = new PdfPCell(new Phrase(context.getString(R.string.page, writer.getPageNumber()), font));
        // Styled to match the web-page cell: same 30-point height, grey top rule and bottom
        // padding, so both halves of the row line up.
        pageNumCell.setPaddingBottom(3);
        pageNumCell.setPaddingRight(20);
        pageNumCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        pageNumCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        pageNumCell.setBorder(PdfPCell.TOP);
        pageNumCell.setBorderColorTop(new BaseColor(205, 206, 205));
        pageNumCell.setBorderWidthTop(0.6f);
        pageNumCell.setFixedHeight(30);
        // Added last, this cell completes the one- or two-column row. iText writes only complete
        // rows.
        table.addCell(pageNumCell);
        //End to write the page number

        table.writeSelectedRows(0, -1, 30, document.bottom(0), writer.getDirectContent());
    }
}
