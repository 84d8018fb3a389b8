/*
 * SAX handler that reads an XML file when constructed and collects the character data inside
 * elements whose qualified name is "pdf". The constructor opens the file only if it exists and is
 * readable, then hands itself and the stream to PdfUtils.parseXml. Any exception is printed and
 * swallowed, so the collected text may be empty or partial. readText then closes the stream and
 * returns what was collected.
 */
package com.zalrivo.pdfpreview.xml;

import com.zalrivo.pdfpreview.util.PdfUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PdfXmlReader extends DefaultHandler {
    //Constants
    private final String tagName = "pdf";
    //Fields
    private boolean inPdfTag = false;
    private StringBuilder text = new StringBuilder();
    private FileInputStream stream;

    /**
     * 构造器
     * */
    public PdfXmlReader(String path) {
        text.setLength(0);
        try {
            File f = new File(path);
            if (f.exists() && f.canRead()) {
                stream = new FileInputStream(path);
                PdfUtils.parseXml(this, stream);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 扩展SAX回调方法
     * */
    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) {
        if (tagName.equals(qName)) {
            inPdfTag = true;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // The flag clears on any end tag, not only on pdf. For <pdf>a<b>c</b>d</pdf> the collected
        // text is "ac", because "d" arrives after </b>.
        inPdfTag = false;
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (inPdfTag) {
            text.append(ch, start, length);
        }
    }

    public String readText() {
        try {
            if (stream != null) stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return text.toString();
    }
}
