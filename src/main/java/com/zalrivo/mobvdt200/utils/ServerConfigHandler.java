/*
 * Fills a ServerConfig from a SAX parse of an XML document by sending the text of known elements
 * to matching setters. Text is buffered from startElement until endElement. It is then passed to
 * the method chosen by the element name recorded at the start. Unknown elements are ignored.
 * Server calls addServer, and every other known element calls its setter, once for each
 * occurrence.
 */
package com.zalrivo.mobvdt200.utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ServerConfigHandler extends DefaultHandler {

    /**
     * The target object supplied by the caller. The handler writes into it and never creates its
     * own.
     */
    private ServerConfig serverConfig = null;
    private String currentTag = null;
    // Text of the current element, gathered across every characters() call.
    private final StringBuilder text = new StringBuilder();

    public ServerConfigHandler(ServerConfig serverConfig) {
        this.serverConfig = serverConfig;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        // A parser may split one element's text across several characters() calls, so the pieces
        // are appended rather than assigned.
        text.append(ch, start, length);
    }

    private void applyText(String info) {
        if ("Support".equals(currentTag)) {
            serverConfig.setSupport(info);
        } else if ("MsgPush".equals(currentTag)) {
            serverConfig.setMsgPush(info);
        } else if ("Update".equals(currentTag)) {
            serverConfig.setUpdate(info);
        } else if ("MaxiCloud".equals(currentTag)) {
            serverConfig.setMaxiCloud(info);
        } else if ("DiagProgramSvr".equals(currentTag)) {
            serverConfig.setDiagProgramSvr(info);
        } else if ("DiagProgramFileSvr".equals(currentTag)) {
            serverConfig.setDiagProgramFileSvr(info);
        } else if ("RemoteProgram".equals(currentTag)) {
            serverConfig.setRemoteProgram(info);
        } else if ("UploadFTP".equals(currentTag)) {
            serverConfig.setUploadFtp(info);
        } else if ("UpdateCheck".equals(currentTag)) {
            serverConfig.setUpdateCheck(info);
        } else if ("DataLoggingFTP".equals(currentTag)) {
            serverConfig.setDataLoggingFtp(info);
        } else if ("DataLoggingChat".equals(currentTag)) {
            serverConfig.setDataLoggingChat(info);
        } else if ("TroubleCodeSvr".equals(currentTag)) {
            serverConfig.setTroubleCodeSvr(info);
        } else if ("Server".equals(currentTag)) {
            serverConfig.addServer(info);
        } else if ("DataLoggingFTPCheck".equals(currentTag)) {
            serverConfig.setDataLoggingFtpCheck(info);
        } else if ("AttachServerPath".equals(currentTag)) {
            serverConfig.setAttachServerPath(info);
        } else if ("SmsRegServer".equals(currentTag)) {
            serverConfig.setSmsRegServer(info);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);
        // An element with no text makes no call, so the setters never receive an empty string. For
        // example, <Support>abc</Support> leads to setSupport("abc").
        if (text.length() > 0) {
            applyText(text.toString());
        }
        text.setLength(0);
        // Clearing the tag means that text between a child's closing tag and its parent's closing
        // tag matches no name in applyText and is dropped.
        currentTag = "";
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // Resetting here discards whitespace collected between elements, so only the element's own
        // text reaches applyText.
        text.setLength(0);
        currentTag = qName;
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
    }
}
