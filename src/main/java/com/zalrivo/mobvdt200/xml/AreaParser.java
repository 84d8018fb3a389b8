/*
 * A SAX handler that reads an area XML into an AreaHolder. The "area", "All" and "History"
 * elements each carry a language attribute, and their text becomes a localized name on one of
 * three DiagAreaInfo objects. The text of "AllArea" is stored as a plain string. startDocument
 * creates a fresh holder, and startElement picks a state and creates the target object. characters
 * buffers text, and endElement applies the buffered text for the current state and then clears
 * both.
 */
package com.zalrivo.mobvdt200.xml;

import com.zalrivo.mobvdt200.bean.DiagAreaInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AreaParser extends DefaultHandler {
    private AreaHolder result;
    private String language = "";
    private final String tagAll = "All";
    private final String tagHistory = "History";
    private final String tagAllArea = "AllArea";
    private final String tagArea = "area";
    private final String tagLanguage = "language";

    private final int stateAll = 1;
    private final int stateHistory = 2;
    private final int stateAllArea = 3;
    private final int stateArea = 4;
    private final int stateExtra = 5;

    /**
     * -1 means that text ends up in the default branch and is ignored.
     */
    private int state = -1;
    // Text of the current element, gathered across every characters() call.
    private final StringBuilder text = new StringBuilder();
    private String areaName = null;
    private int areaIndex = 0;
    public AreaParser(String area){
        super();
        this.areaName = area;
        // The index is looked up once here and reused for every "area" element in the document.
        this.areaIndex = DiagAreaInfo.getAreaIndexByArea(this.areaName);
    }
    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        result = new AreaHolder();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Clearing the buffer and state on every start discards any text that a parent element had
        // before a child. The child's endElement resets the state, so text after the child is
        // ignored as well.
        text.setLength(0);
        state = -1;
        if(tagArea.equals(qName)){
            state = stateArea;
            // getValue returns null when the attribute is absent, and that null is passed on as
            // the language.
            language = attributes.getValue(tagLanguage);
            result.ensureArea(areaName ,areaIndex);
        }else if(tagAll.equals(qName)){
            state = stateAll;
            language = attributes.getValue(tagLanguage);
            result.ensureAll();
        }else if(tagHistory.equals(qName)){
            state = stateHistory;
            language = attributes.getValue(tagLanguage);
            result.ensureHistory();
        }else if(tagAllArea.equals(qName)){
            state = stateAllArea;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // Elements with no text add nothing. Whitespace is not trimmed, so text made only of
        // whitespace is still applied.
        if (text.length() > 0) {
            applyText(text.toString());
        }
        text.setLength(0);
        state = -1;
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    private void applyText(String info) {
        switch (state){
            case stateAll:{
                result.addAllName(language, info);
                break;
            }
            case stateHistory:{
                result.addHistoryName(language, info);
                break;
            }

            case stateArea:{
                result.addAreaName(language, info);
                break;
            }
            case stateAllArea:{
                result.allAreaName = info;
                break;
            }
            case stateExtra:{
                result.extraValue = info;
                break;
            }
            default:
                break;
        }
    }
    /**
     * Null until parsing has started, because the holder is created in startDocument.
     */
    public AreaHolder getResult() {
        return result;
    }

    /**
     * Each ensure method creates its object only once, so repeated elements of the same kind add
     * more language names to that one object. All uses index -1 and History uses -2.
     */
    public class AreaHolder{
        private DiagAreaInfo areaInfo = null;
        private DiagAreaInfo allInfo = null;
        private DiagAreaInfo historyInfo = null;
        private String allAreaName = null;
        private String extraValue= null;

        public void ensureAll(){
            if(allInfo == null ) {
                this.allInfo = new DiagAreaInfo();
                this.allInfo.setArea("All", -1);
            }
        }
        public void ensureHistory(){
            if(historyInfo == null ) {
                this.historyInfo = new DiagAreaInfo();
                this.historyInfo.setArea("History", -2);
            }
        }
        public void ensureArea(String area , int areaIndex){
            if(areaInfo ==null) {
                this.areaInfo = new DiagAreaInfo();
                this.areaInfo.setArea(area, areaIndex);
            }
        }


        /**
         * A name is dropped if its object does not exist yet. startElement always creates it
         * before any text can arrive.
         */
        public void addAllName(String language,String name){
            if(this.allInfo != null ){
                this.allInfo.addI18nName(language,name);
            }
        }
        public void addHistoryName(String language,String name){
            if(this.historyInfo != null ){
                this.historyInfo.addI18nName(language,name);
            }
        }

        public void addAreaName(String language,String name){
            if(this.areaInfo != null ){
                this.areaInfo.addI18nName(language,name);
            }
        }

        public String getAllAreaName() {
            return this.allAreaName;
        }

        public DiagAreaInfo getArea() {
            return this.areaInfo;
        }

        /**
         * All and History are created on demand, so these getters never return null. getArea, by
         * contrast, is null when the XML had no "area" element.
         */
        public DiagAreaInfo getAllInfo() {
            if(this.allInfo == null){
                this.ensureAll();
            }
            return this.allInfo;
        }

        public DiagAreaInfo getHistoryInfo(){
            if(this.historyInfo == null){
                this.ensureHistory();
            }
            return this.historyInfo;
        }
    }
}
