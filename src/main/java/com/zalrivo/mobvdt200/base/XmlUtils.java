package com.zalrivo.mobvdt200.base;

import android.text.TextUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * XML helpers of the datalogging record and chat replies
 * ({@code <root><param name="k" value="v"/>...</root>}).
 */
public class XmlUtils {

    private static final Pattern TYPE_TAG = Pattern.compile("<type>.*?</type>", Pattern.DOTALL);

    private static final NodeList EMPTY = new NodeList() {
        @Override
        public Node item(int index) {
            return null;
        }

        @Override
        public int getLength() {
            return 0;
        }
    };

    /**
     * Parses the stream and returns every element named {@code tagName}, in document order.
     * A null stream or a parse error gives an empty list.
     */
    public static NodeList parseElements(InputStream is, String tagName) {
        if (is == null) {
            return EMPTY;
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(is);
            return document.getElementsByTagName(tagName);
        } catch (Exception e) {
            e.printStackTrace();
            return EMPTY;
        }
    }

    /**
     * Removes the message-type tag that the server puts in front of the XML body: a
     * {@code <type>...</type>} element, or any text before the XML declaration or root element.
     */
    public static String stripTypeTag(String data) {
        if (TextUtils.isEmpty(data)) {
            return data;
        }
        String result = TYPE_TAG.matcher(data).replaceAll("");
        int start = result.indexOf("<?xml");
        if (start < 0) {
            start = result.indexOf("<root");
        }
        if (start > 0) {
            result = result.substring(start);
        }
        return result.trim();
    }
}
