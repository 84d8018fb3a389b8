/*
 * Base class that writes one PDF report to a file. generate opens an A4 iText document, registers
 * a PageEventHandler for each page's header and footer, and leaves the body to the subclass's
 * addContent. The helpers here, addHeader for the shop and contact block and addVehicleInfo for
 * the vehicle table, add to the protected document. They therefore work only while generate has
 * the document open. The title and vehicle info must be set before generate runs; the title
 * affects only the page header.
 */
package com.zalrivo.pdfpreview.report;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.zalrivo.pdfpreview.R;
import com.zalrivo.pdfpreview.model.CompletionListener;
import com.zalrivo.pdfpreview.model.ShopInfo;
import com.zalrivo.pdfpreview.util.Constants;
import com.zalrivo.pdfpreview.util.FileUtils;
import com.zalrivo.pdfpreview.util.PdfUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class ReportBuilder {
    protected Context context;
    /**
     * Used only when filePath is null. generate replaces it when the trial has expired.
     */
    protected String fileName = "zalrivo.pdf";
    /**
     * Starts as Constants.tempPdfFile. The directory path built in generate is used only when this
     * is null.
     */
    protected String filePath = Constants.tempPdfFile;
    /**
     * Exists only while generate runs; its finally block closes it and sets it back to null.
     */
    protected Document document;
    /**
     * Built from baseFont in generate. addVehicleInfo changes its size and style in place, so
     * later users see whatever it left.
     */
    protected Font textFont;
    protected BaseFont baseFont;
    protected ShopInfo shopInfo = null;
    private String title = null;
    protected String reportName;

    protected boolean headerEnabled = true;
    protected boolean footerEnabled = true;
    /**
     * Supplies make, model, year, VIN, odometer, diagnose time and path to addVehicleInfo, which
     * needs it set first.
     */
    private CompletionListener vehicleInfo;

    public ReportBuilder(Context context, ShopInfo shopInfo, String reportName) {
        this.context = context;
        this.shopInfo = shopInfo;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public void setVehicleInfo(CompletionListener vehicleInfo) {
        this.vehicleInfo = vehicleInfo;
    }

    /**
     * Returns true only when the file exists and addContent completes. Any exception is printed
     * and gives false; the document and stream are closed in every case.
     */
    public boolean generate(BaseFont font, String reportType) {
        baseFont = font;
        textFont = new Font(baseFont);
        FileOutputStream fos = null;
        boolean result = false;

        // Trial expiry changes only the file name, which matters only if filePath is still null.
        if (PdfUtils.isTrialExpired()) {
            fileName = "DiagSys.pdf";
        }

        if (filePath == null) {
            filePath = Constants.pdfDir + "/DiagApScan/" + fileName;
        }

        try {
            File file = FileUtils.createFileIfMissing(filePath);
            // A null file skips all writing and leaves result false.
            if (file != null) {
                // A4 with 30-point side margins and 40-point top and bottom margins.
                // PageEventHandler draws its header and footer into the top and bottom bands.
                document = new Document(PageSize.A4, 30, 30, 40, 40);
                fos = new FileOutputStream(file);
                PdfWriter writer = PdfWriter.getInstance(document, fos);
                writer.setBoxSize("", new Rectangle(20, 20, 559, 788));
                // The handler is registered before open, so the first page gets a header and
                // footer too.
                writer.setPageEvent(new PageEventHandler(font, context, title, shopInfo.getHeaderPath(), reportType));

                document.open();

                addContent();
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            // The document is closed before the stream, because closing it writes the last page
            // and fires that page's end-page event into the stream.
            if (document != null) {
                document.close();
                document = null;
            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Adds the shop block as a borderless table. The widths are 3:3 with no image or 3:3:1 with an
     * image, so the image column takes one seventh of the width.
     */
    protected void addHeader() throws DocumentException {
        Font font = new Font(baseFont, 10, Font.NORMAL);

        Bitmap bitmap = null;
        // decodeFile returns null for an unreadable file, and a null bitmap drops the image
        // column.
        if (!PdfUtils.isNullOrEmpty(shopInfo.getImagePath())) {
            bitmap = BitmapFactory.decodeFile(shopInfo.getImagePath());
        }

        PdfPTable table;
        if (bitmap == null) {
            table = new PdfPTable(new float[] { 3, 3 });
        } else {
            table = new PdfPTable(new float[] { 3, 3, 1 });
        }

        table.setWidthPercentage(100);
        table.setHorizontalAlignment(Element.ALIGN_LEFT);

        PdfPCell shopCell;
        String shopText = shopInfoText();
        shopCell = new PdfPCell(new Paragraph( shopText, font));
        shopCell.setFixedHeight(64);
        shopCell.setBackgroundColor(new BaseColor(249, 248, 247));
        shopCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        shopCell.setBorder(0);
        shopCell.setPaddingLeft(14);
        shopCell.setPaddingTop(3);
        table.addCell(shopCell);

        PdfPCell contactCell;
        String contactInfo = contactText();
        // The table is written only if at least one text block is non-empty. If both are empty,
        // nothing is added, not even the spacer.
        if (!PdfUtils.isNullOrEmpty(contactInfo) || !PdfUtils.isNullOrEmpty(shopText)) {
            // Reuses the shop cell object. addCell already stored a copy, so the new phrase gives
            // the second column its own text with the same background, height and padding.
            contactCell = shopCell;
            contactCell.setPhrase(new Paragraph(contactInfo, font));
            table.addCell(contactCell);

            if(bitmap != null)
            {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                Image image = null;

                try {
                    // Encoding or reading failures are only printed, and image stays null.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    image = Image.getInstance(stream.toByteArray());
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                PdfPCell headerImagCell = new PdfPCell(image);
                headerImagCell.setBackgroundColor(new BaseColor(249, 248, 247));
                headerImagCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                headerImagCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                headerImagCell.setFixedHeight(50);
                headerImagCell.setPaddingRight(14);
                headerImagCell.setBorder(0);
                table.addCell(headerImagCell);
            }

            document.add(table);

            // An empty paragraph with 16 points of spacing after it separates this block from the
            // content that follows.
            Paragraph space = new Paragraph("", font);
            space.setSpacingAfter(16);
            document.add(space);
        }
    }

    private void appendField(StringBuilder sb, int labelId, String value) {
        appendField(sb, labelId, value, true);
    }

    /**
     * Appends the label, two spaces and the value, then a blank line unless newLine is false. A
     * null or empty value adds nothing, not even the label. Example: label "Phone" and value "123"
     * give "Phone  123\n\n".
     */
    private void appendField(StringBuilder sb, int labelId, String value, boolean newLine) {
        if (!PdfUtils.isNullOrEmpty(value)) {
            sb.append(context.getResources().getString(labelId));
            sb.append("  ");
            sb.append(value);
            if (newLine) {
                sb.append("\n\n");
            }
        }
    }

    /**
     * The postal code is last and has no trailing blank line. If it is empty, the text ends with
     * the email's or shop name's blank line instead.
     */
    private String shopInfoText() {
        StringBuilder sb = new StringBuilder();
        appendField(sb, R.string.pdfShopName, shopInfo.getShopName());
        appendField(sb, R.string.email, shopInfo.getEmail());
        appendField(sb, R.string.postal_code, shopInfo.getPostalCode(), false);
        return sb.toString();
    }

    private String contactText() {
        StringBuilder sb = new StringBuilder();
        appendField(sb, R.string.phone, shopInfo.getShopPhone());
        appendField(sb, R.string.web, shopInfo.getWebPage());
        appendField(sb, R.string.address, shopInfo.getShopAddress(), false); //last field, no need to add '\n'
        return sb.toString();
    }

    /**
     * Adds a bold 14-point heading, a 12-point bold make/model/year line indented 8 points, and a
     * one-column table with four label/value rows, then a 16-point spacer.
     */
    protected void addVehicleInfo() throws DocumentException {
        PdfPTable table;
        Paragraph space;
        Paragraph title, serialNo;

        // textFont is the shared field and is changed in place, not copied, before each paragraph
        // is built.
        textFont.setSize(14);
        textFont.setStyle(Font.BOLD);
        title = new Paragraph(this.context.getString(R.string.vehicle_info), textFont);
        title.setAlignment(Element.ALIGN_LEFT);
        document.add(title);

        textFont.setSize(12);
        textFont.setStyle(Font.BOLD);
        // The three parts are joined with three spaces between them; a null part appears as "null"
        // through string concatenation.
        String strSerialNo = vehicleInfo.getMake() + "   " + vehicleInfo.getModel() + "   " + vehicleInfo.getYear();
        serialNo = new Paragraph(strSerialNo, textFont);
        serialNo.setSpacingBefore(5);
        serialNo.setSpacingAfter(3);
        serialNo.setIndentationLeft(8);
        document.add(serialNo);

        table = new PdfPTable(new float[] { 1 });
        table.setWidthPercentage(100);
        table.addCell(createInfoCell(this.context.getString(R.string.vin_code), vehicleInfo.getVin()));
        table.addCell(createInfoCell(this.context.getString(R.string.ODOMETER_SHOW), vehicleInfo.getOdometer()));
        // formatDate gives an empty value when the time is zero or negative.
        table.addCell(createInfoCell(this.context.getString(R.string.vehicle_diagnose_time), formatDate(vehicleInfo.getDiagnoseTime())));
        table.addCell(createInfoCell(this.context.getString(R.string.path), vehicleInfo.getPath()));

        document.add(table);
        space = new Paragraph("", textFont);
        space.setSpacingAfter(16);
        document.add(space);
    }

    /**
     * Builds a borderless cell with a bold label and the value in normal weight. Null label or
     * value becomes empty. Backslashes in the value become " > ", so "A\B" reads "A > B".
     */
    private PdfPCell createInfoCell(String header, String value) throws DocumentException {
        PdfPCell cell;
        if (header == null) {
            header = "";
        }

        header += "   ";
        if (value == null) {
            value = "";
        } else {
            value = value.replace("\\", " > ");
        }

        Font font = new Font(baseFont, 12, Font.BOLD);
        Chunk headerChu = new Chunk(header, font);
        Paragraph paragraph = new Paragraph(headerChu);
        Font normalFont = new Font(baseFont, 12, Font.NORMAL);
        // The value chunk has no font of its own, so when it is added it takes the paragraph's
        // normal font set on the next line; the label chunk keeps its bold font.
        Chunk valueChu = new Chunk(value);
        paragraph.setFont(normalFont);
        paragraph.add(valueChu);

        cell = new PdfPCell(paragraph);
        cell.setBorder(0);
        cell.setPaddingTop(4);
        cell.setPaddingLeft(8);
        // A fixed leading of 12 points with a zero multiplier matches the 12-point font.
        cell.setLeading(12, 0);

        return cell;
    }

    /**
     * Subclasses write the report body here. generate calls it after open, with document, baseFont
     * and textFont already set.
     */
    protected abstract void addContent() throws DocumentException;

    /**
     * A zero or negative time gives an empty string. Otherwise the result is "yyyy/MM/dd HH:mm" in
     * the default time zone, with Locale.US so the digits stay ASCII.
     */
    public static String formatDate(long time) {
        String dateTime;
        if (time <= 0) {
            dateTime = "";
        } else {
            Date vehicleDataTime = new Date(time);
            DateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US);
            dateTime = format.format(vehicleDataTime);
        }
        return dateTime;
    }
}
