/*
 * Builds one PdfOptions record from an XML file by walking pull-parser events. The document start
 * creates a fresh record named after the file path, and each recognized start tag sets currentTag.
 * Text is then routed by currentTag into the record, and every end tag clears it. Name text is
 * stored as the user password, Path as the owner password, Remark as the watermark, and Time as
 * the timestamp only when it is all digits. getRecord returns null until parse has run, and each
 * parse replaces the previous record.
 */
package com.zalrivo.pdfpreview.util;

import android.util.Xml;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

import com.zalrivo.pdfpreview.model.PdfOptions;

public class XmlParser
{
	/**
	 * Final fields with literal initializers are constant expressions, which is what lets onText
	 * use them as case labels.
	 */
	protected final int nameTag=1;
	protected final int pathTag=2;
	protected final int remarkTag=3;
	protected final int timeTag=4;
	
    private PdfOptions options;
    /**
     * -1 means no recognized element is open, so text outside one is dropped.
     */
    private int currentTag=-1;
    
	public void parse(String path) {
        InputStream inputStream = null;
        try {
            inputStream = new BufferedInputStream(new FileInputStream(path));
            XmlPullParser parser = Xml.newPullParser(); // Get the Xmlpull
                                                        // object.
            parser.setInput(inputStream, "UTF-8");
            int eventType = parser.getEventType();
            while (true) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        startRecord(path);
                        break;
                    case XmlPullParser.START_TAG:
                        startTag(parser.getName());
                        break;
                    case XmlPullParser.END_TAG:
                        endTag(parser.getName());
                        break;
                    case XmlPullParser.TEXT:
                        onText(parser.getText());
                        break;
                    case XmlPullParser.END_DOCUMENT:
                        return;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed on every path, including the END_DOCUMENT return from inside
            // the loop.
            if (inputStream != null)
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
	}

	protected void startRecord(String path){
        // A new record per document keeps values from an earlier parse out of this one.
        options=null;
        options=new PdfOptions();
        options.setFileName(path);
    }
	
	protected void startTag(String tag){
        if("Name".equals(tag))
        {
        	currentTag=nameTag;
        }else if("Path".equals(tag))
        {
        	currentTag=pathTag;
        }else if("Remark".equals(tag))
        {
        	currentTag=remarkTag;
        }else if("Time".equals(tag))
        {
        	currentTag=timeTag;
        }
    }
    
    protected void endTag(String name) {
        // Resetting on every end tag stops the whitespace after a closing Name tag from
        // overwriting the stored value.
        currentTag=-1;
    }
    
    protected void onText(String text)
    {
    	switch(currentTag)
    	{
    		case nameTag:
    			options.setUserPassword(text);
    			break;
    		case pathTag:
    			options.setOwnerPassword(text);
    			break;
    		case remarkTag:
    			options.setWatermark(text);
    			break;
    		case timeTag:
    			// Text that is not all digits is skipped, leaving the timestamp unset.
    			if(PdfUtils.isNumeric(text))
    			{
    				options.setTimestamp(Long.parseLong(text));
    			}
    			break;
    	}
    }
    
    public PdfOptions getRecord() {
        return options;
    }
}
