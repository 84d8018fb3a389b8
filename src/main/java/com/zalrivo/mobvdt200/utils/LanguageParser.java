/*
 * Pull-parses a UTF-8 XML stream into LanguageBean objects, one for each languageBean element,
 * filling country, language and languageDisplay from child elements. Returns null for a null
 * stream or when parsing fails.
 */
package com.zalrivo.mobvdt200.utils;

import android.util.Xml;

import com.zalrivo.mobvdt200.bean.LanguageBean;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LanguageParser {

    public static List<LanguageBean> parseLanguages(InputStream inputStream) {
        XmlPullParser parser = Xml.newPullParser();
        try {
            if (inputStream != null) {
                parser.setInput(inputStream, "UTF-8");
                int eventType = parser.getEventType();
                LanguageBean currentLanguage = null;
                List<LanguageBean> languages = null;
                for (; XmlPullParser.END_DOCUMENT != eventType; eventType = parser.next()) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            // The list is created at the document start, so it exists before any
                            // bean is added.
                            languages = new ArrayList<LanguageBean>();
                            break;
                        case XmlPullParser.START_TAG:
                            String name = parser.getName();
                            // languageBean and language are matched case-sensitively, while
                            // country and languageDisplay ignore case. Child tags outside a
                            // languageBean are skipped because currentLanguage is null there.
                            if ("languageBean".equals(name)) {
                                currentLanguage = new LanguageBean();
                            } else if (currentLanguage != null) {
                                if ("country".equalsIgnoreCase(name)) {
                                    // Advances to the element's content event and takes its text;
                                    // the loop's next() then moves past it.
                                    parser.next();
                                    currentLanguage.setCountry(parser.getText());
                                } else if ("language".equals(name)) {
                                    parser.next();
                                    currentLanguage.setLanguage(parser.getText());
                                } else if ("languageDisplay".equalsIgnoreCase(name)) {
                                    parser.next();
                                    currentLanguage.setLanguageDisplay(parser.getText());
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            name = parser.getName();
                            // A bean is added to the list only when its closing tag is reached.
                            if ("languageBean".equals(name)) {
                                if (currentLanguage != null) {
                                    languages.add(currentLanguage);
                                    currentLanguage = null;
                                }
                            }
                            break;
                        default:

                            break;
                    }
                }

                // The stream is closed here only after the document end is reached.
                inputStream.close();
                return languages;
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

}
