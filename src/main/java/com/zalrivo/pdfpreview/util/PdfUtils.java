/*
 * Static helpers shared across the app: colour-matrix listeners that dim a view's background while
 * it is focused or pressed, an external-storage path lookup, SAX parsing with external entities
 * switched off, building and writing small escaped XML records, a PDF view intent, and switching
 * the app locale. The XML builders pass every text value through escapeXml before putting it
 * between tags, so callers pass raw strings. setLocale shares state with the font fields in
 * Constants. Each call records a language index there and sets fontReload to true only when that
 * index changes.
 */
package com.zalrivo.pdfpreview.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import com.zalrivo.pdfpreview.xml.PdfXmlReader;

public class PdfUtils
{
	/**
	 * A 4x5 matrix in Android's ColorMatrix layout that scales each of R, G and B by 0.8 and adds
	 * an offset of 0.8 on the 0–255 scale, leaving alpha alone. A red of 200 becomes 200*0.8+0.8 =
	 * 160.8, so the view darkens by about a fifth.
	 */
	public static final float[] focusMatrix=
	{   0.8f,0,0,0,0.8f,   
        0,0.8f,0,0,0.8f,   
        0,0,0.8f,0,0.8f,   
        0,0,0,1,0,   
        };
	
	/**
	 * Identity matrix: every channel comes out unchanged, which is how the listeners undo the
	 * dimming without removing the filter.
	 */
	public static final float[] unfocusMatrix=
	{   1,0,0,0,0,   
        0,1,0,0,0,   
        0,0,1,0,0,   
        0,0,0,1,0  
        };

	/**
	 * It filters the view's own background drawable, so any view given this listener must have a
	 * non-null background or getBackground() throws.
	 */
	public static final OnFocusChangeListener focusListener=new OnFocusChangeListener(){
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus==true)
			{
				v.getBackground().setColorFilter(new ColorMatrixColorFilter(focusMatrix));  
				v.setBackgroundDrawable(v.getBackground());
			}else
			{
				v.getBackground().setColorFilter(new ColorMatrixColorFilter(unfocusMatrix));  
				v.setBackgroundDrawable(v.getBackground());
			}
		}};
	
	public static final OnTouchListener touchListener=new OnTouchListener(){
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returns false so the touch is not consumed and click handling still runs. Only DOWN,
			// UP and CANCEL change the filter, so a drag keeps the dimmed look until the finger
			// lifts or the gesture is cancelled.
			switch (event.getAction()) {  
                case MotionEvent.ACTION_DOWN: {  
                    v.getBackground().setColorFilter(new ColorMatrixColorFilter(focusMatrix));  
                    v.setBackgroundDrawable(v.getBackground());  
                    v.invalidate();
                    break;  
                }
  
                // CANCEL shares the UP branch so a gesture taken over by a parent view still
                // restores the normal colours.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {  
                	v.getBackground().setColorFilter(new ColorMatrixColorFilter(unfocusMatrix));  
                    v.setBackgroundDrawable(v.getBackground());  
                    v.invalidate();
                	break;  
                }  
            }
			return false;
		}};
	
	private static boolean testMode=false;
	
	/**
	 * 判断字符串是否为空
	 * @param str
	 * @return
	 */
	public static boolean isNullOrEmpty(String str)
	{
		if(str==null || str.length()==0)
			return true;;
		return false;
	}
	
	/**
	 * Get a external storage path.
	 * @return
	 */
	public static String getStoragePath()
	{
		// The fallback is used both when storage is not mounted and when the reported directory
		// path comes back empty.
		String path="/mnt/sdcard";
		if(isSdcardMounted()==false)
			return path;
		
		path=Environment.getExternalStorageDirectory().getAbsolutePath();
		if(TextUtils.isEmpty(path))
		{
			path="/mnt/sdcard";
		}
		return path;
	}
	
	/**
	 * Delivers each SAX event from inputStream to contentHandler; the stream is not closed here.
	 */
	public static void parseXml(ContentHandler contentHandler, InputStream inputStream)throws ParserConfigurationException, SAXException,IOException
    {
        SAXParserFactory factory = SAXParserFactory.newInstance();  
        SAXParser parser=factory.newSAXParser();  
        XMLReader reader=parser.getXMLReader();
        // Both external-entity features are switched off before parse runs, so the parser does not
        // fetch entities declared in the input from other files or URLs.
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        reader.setContentHandler(contentHandler);
        reader.parse(new InputSource(inputStream)); 
    }
	
	/**
	 * Read the xml file and get the stored value.
	 * @return
	 */
	public static String readStoredValue()
	{
		// Reads from the same Constants.remarkFile that writeXmlPdf writes.
		PdfXmlReader reader=new PdfXmlReader(Constants.remarkFile);
		return reader.readText();
	}

	/**
	 * Write xml to the file.
	 * @param remark
	 */
	public static void writeXmlPdf(String remark)
	{
		// String.valueOf turns a null remark into the text "null" before escaping, so this method
		// does not throw on null. The document holds one pdf element inside root.
		String xml="<?xml version=\"1.0\" encoding=\"utf-8\"?>"+
                "<root>"+
                "<pdf>"+escapeXml(String.valueOf(remark))+"</pdf>"+
                "</root>";
        FileUtils.writeString(xml, Constants.remarkFile);
	}
	
	/**
	 * Create the intent to view a file.
	 * @param fileName
	 * @return
	 */
	public static Intent createOpenFileIntent(String fileName)
	{
		// Builds a file Uri from the path and uses a fixed PDF MIME type; NEW_TASK allows the
		// intent to be started from a context that is not an Activity.
		Intent intent = new Intent("android.intent.action.VIEW");     
        intent.addCategory("android.intent.category.DEFAULT");     
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);     
        Uri uri = Uri.fromFile(new File(fileName)); 
        intent.setDataAndType(uri, "application/pdf");  
        return intent;
	}
	
	/**
	 * Build the xml string which would be written to the record file.
	 * @param name
	 * @param path
	 * @param remark
	 * @return
	 */
	public static String buildXml(String name,String path,String remark)
	{
		// Values are escaped but not null-checked: escapeXml calls toCharArray, so a null name,
		// path or remark throws NullPointerException. XmlParser recognizes the same four element
		// names.
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"+
                openTag("Root")+
                	openTag("Name")+
                		escapeXml(name)+
                	closeTag("Name")+
                	openTag("Path")+
	                	escapeXml(path)+
	                closeTag("Path")+
	                openTag("Remark")+
	                	escapeXml(remark)+
	                closeTag("Remark")+
	                openTag("Time")+
	                	escapeXml(currentTimestamp())+
	                closeTag("Time")+
                "</Root>";
	}
	
	private static String currentTimestamp()
	{
		// Milliseconds since the epoch as a plain decimal string, the digit-only form XmlParser
		// requires before it stores Time.
		return String.valueOf(new Date().getTime());
	}
	
	private static String escapeXml(String value)
	{
		// Each character is handled once, so input that is already escaped is escaped again:
		// "&lt;" becomes "&amp;lt;".
		char[] chars=value.toCharArray();
		StringBuilder text=new StringBuilder();
		for(char ch:chars)
 		{
  			switch(ch)
  			{
   				case '&':
    				text.append("&amp;");
    				break;
   				case '<':
    				text.append("&lt;");
    				break;
   				case '>':
    				text.append("&gt;");
    				break;
   				case '\"':
    				text.append("&quot;");
    				break;
   				case '\'':
    				text.append("&apos;");
    				break;
   				default:
    				text.append(ch);
    				break;
  			}
 		}
 		return text.toString();
	}
	
	private static String openTag(String tagName)
	{
		return "<"+tagName+">";
	}
	
	private static String closeTag(String tagName)
	{
		return "</"+tagName+">";
	}
	/**
	 * 设置语言区域
	 * @param context
	 * @param country
	 */
	public static void setLocale(Context context,String country)
	{
		// The configuration from getResources is edited in place and applied again with
		// updateConfiguration at the end.
		Resources res=context.getResources();
		Configuration config=res.getConfiguration();
		// Language index stored in Constants.fontLocalType; English and any unrecognized code both
		// use 0.
		int localType=0;
		
		if("cn".equalsIgnoreCase(country))
		{
			config.locale=Locale.CHINA;
			localType=1;
    	}
		else if("en".equalsIgnoreCase(country))
    	{
			config.locale=Locale.ENGLISH;
			localType=0;
    	}
		else if("hk".equalsIgnoreCase(country))
    	{
			config.locale=Locale.TAIWAN;
			localType=2;
    	}
		else if("es".equalsIgnoreCase(country))
    	{
			config.locale=new Locale("es","ES");
			localType=3;
    	}
		else if("fr".equalsIgnoreCase(country))
    	{
			config.locale=Locale.FRANCE;
			localType=4;
    	}
		else if("de".equalsIgnoreCase(country))
        {
			config.locale=Locale.GERMANY;
			localType=5;
        }
		else if("ru".equalsIgnoreCase(country))
        {
			config.locale=new Locale("ru","RU");
			localType=6;
        }
		else if("it".equalsIgnoreCase(country))
        {
			config.locale=Locale.ITALY;
			localType=7;
        }
		else if("jp".equalsIgnoreCase(country))
        {
			config.locale=Locale.JAPAN;
			localType=8;
        }
		else if("kr".equalsIgnoreCase(country))
        {
			config.locale=Locale.KOREA;
			localType=9;
        }
		else if("nl".equalsIgnoreCase(country))
        {
			config.locale=new Locale("nl","NL");
			localType=10;
        }
		else if("pl".equalsIgnoreCase(country))
        {
			config.locale=new Locale("pl","PL");
			localType=11;
        }
		else if("pt".equalsIgnoreCase(country))
        {
			config.locale=new Locale("pt","PT");
			localType=12;
        }
		else if("se".equalsIgnoreCase(country))
		{
			config.locale=new Locale("sv","SE");
			localType=13;
		}
		else
		{
			// Unknown codes, and null, fall back to English, because equalsIgnoreCase called on a
			// literal returns false for null.
			config.locale=Locale.ENGLISH;
			localType=0;
		}
		
		// Example: with fontLocalType 0, calling with "fr" sets it to 4 and fontReload to true;
		// calling again with "fr" keeps 4 and sets fontReload to false.
		if(localType!=Constants.fontLocalType)
		{
			Constants.fontReload=true;
			Constants.fontLocalType=localType;
		}else
		{
			Constants.fontReload=false;
		}
		res.updateConfiguration(config, null);
	}
	
	/**
	 * 试用到期，不允许使用
	 * @return
	 */
	public static boolean isTrialExpired()
	{
		return false;
	}
	
	/**
	 * 判断是否需要弹出解锁窗口
	 * @return
	 */
	public static boolean isLocked()
	{
		return false;
	}
	
	/**
	 * 设置是否为测试模式
	 * @param pIsTestMode
	 */
	public static void setTestMode(boolean pIsTestMode)
	{
		testMode = pIsTestMode;
	}
	
	/**
	 * Get Device key.
	 * @return
	 */
	public static String getDeviceKey()
	{
		return "";
	}
	
	/**
	 * Whether is special Device.
	 * @return
	 */
	public static boolean isSpecialDevice()
	{
		return getDeviceKey().equalsIgnoreCase("mx808im_Otosys");
	}
	
	public static boolean isSdcardMounted()
	{
		// Only the read/write mounted state counts; read-only or removed media return false.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static boolean isNumeric(String str)
	{
		// The whole string must be ASCII digits: "123" gives true, while "-5", "1.5" and " 7" give
		// false. The pattern is compiled again on each call.
		Pattern pattern=Pattern.compile("[0-9]*");
	    Matcher isNum=pattern.matcher(str);
	    if(isNum.matches())
	      return true;
	    else
	      return false;
	}
}
