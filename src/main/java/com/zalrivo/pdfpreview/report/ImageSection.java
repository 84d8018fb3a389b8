/*
 * Builds a page of photos: the inherited header and vehicle info, then one single-column table
 * with a centered image cell for each path that loads, each optionally followed by a caption cell.
 * Paths that fail to load are logged and skipped, and the table is added to the document once,
 * after the loop.
 */
package com.zalrivo.pdfpreview.report;

import android.content.Context;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.zalrivo.pdfpreview.model.ShopInfo;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

public class ImageSection extends ReportBuilder {

    /**
     * Set through setImagePaths; while null, addContent stops after the header and vehicle info
     * and adds no table.
     */
    private ArrayList<String> imagePaths = null;

    /**
     * Cleared by resetCaption for each image before it is checked.
     */
    private String caption = null;

    public ImageSection(Context context, ShopInfo shopInfo, String content) {
        super(context, shopInfo, content);
    }

    public void setImagePaths(ArrayList<String> paths) {
        imagePaths = paths;
    }

    @Override
    protected void addContent() throws DocumentException {

        addHeader();
        addVehicleInfo();

        if (imagePaths == null) {
            return;
        }

        PdfPCell imageCell = new PdfPCell();
        imageCell.setPadding(5f);
        imageCell.setBorderColor(BaseColor.GRAY);
        imageCell.disableBorderSide(Rectangle.LEFT);
        imageCell.disableBorderSide(Rectangle.RIGHT);
        imageCell.setVerticalAlignment(Element.ALIGN_MIDDLE);

        PdfPTable imageTable = new PdfPTable(1);
        imageTable.setWidthPercentage(100.0f);
        imageTable.setHorizontalAlignment(Element.ALIGN_LEFT);

        int i = 0, imageCount = imagePaths.size();
        for (; i < imageCount; ++i) {

            String path = imagePaths.get(i);
            Image image = null;
            try {
                // A bad URL or unreadable file leaves image null, and the null check below skips
                // that path.
                image = Image.getInstance(path);
            }
            catch (MalformedURLException e) {
                e.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }

            if (image == null) {
                continue;
            }

            // Scales to fit within 500 by 360 points while keeping the aspect ratio.
            image.scaleToFit(500f, 360f);
            image.setAlignment(Element.ALIGN_CENTER);

            imageCell = new PdfPCell();
            imageCell.setPaddingTop(20f);
            // Only the path at index 0 keeps a top border; this goes by list position, not by how
            // many images were drawn.
            if (i != 0) {
                imageCell.disableBorderSide(Rectangle.TOP);
            }
            imageCell.disableBorderSide(Rectangle.LEFT);
            imageCell.disableBorderSide(Rectangle.RIGHT);
            imageCell.disableBorderSide(Rectangle.BOTTOM);
            imageCell.setHorizontalAlignment(Element.ALIGN_CENTER);
            imageCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            imageCell.setImage(image);
            imageTable.addCell(imageCell);

            // The caption belongs to the .xml file next to the image
            path = path.substring(0, path.lastIndexOf(".") + 1) + "xml";
            resetCaption(path);
            if (caption != null) {
                // Same reset as in GridTableSection: textFont may be absent or left in another
                // size or style.
                if (textFont == null) {
                    textFont = new Font(baseFont, 10f, Font.NORMAL);
                } else {
                    textFont.setSize(10f);
                    textFont.setStyle(Font.NORMAL);
                }
                Paragraph captionParagraph = new Paragraph(caption, textFont);
                captionParagraph.setAlignment(Element.ALIGN_LEFT);
                captionParagraph.setFirstLineIndent(15f);

                // The caption cell has no borders and extra bottom padding to separate it from the
                // next image.
                imageCell = new PdfPCell();
                imageCell.setPaddingTop(20f);
                imageCell.setPaddingBottom(30f);
                imageCell.disableBorderSide(Rectangle.LEFT);
                imageCell.disableBorderSide(Rectangle.RIGHT);
                imageCell.disableBorderSide(Rectangle.TOP);
                imageCell.disableBorderSide(Rectangle.BOTTOM);
                imageCell.setPhrase(captionParagraph);
                imageTable.addCell(imageCell);
            }
        }
        document.add(imageTable);
    }

    // Always clears the caption; the xml path is not read
    private void resetCaption(String xmlPath) {
        caption = null;
    }
}
