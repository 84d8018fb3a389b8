/*
 * A SAX handler that builds one DiagSwInfo from a car XML. Each "car" element gives a name for its
 * language attribute, with pinyin split out when the name contains it. The "version", "date",
 * "link" and "order" elements fill the matching fields. Text is buffered across characters calls
 * and applied at endElement. The collected names are copied into the result only when getResult is
 * called.
 */
package com.zalrivo.mobvdt200.xml;

import com.zalrivo.common.util.NumberUtils;
import com.zalrivo.mobvdt200.bean.DiagSwInfo;
import com.zalrivo.mobvdt200.utils.CarInfoUtils;
import com.zalrivo.mobvdt200.utils.NameSplitUtil;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CarListParser extends DefaultHandler {
    private HashMap<String, String> namesByLanguage;
    private DiagSwInfo result;
    private String language = "";
    private final String tagCar = "car";
    private final String tagVersion = "version";
    private final String tagDate = "date";
    private final String tagLink = "link";
    private final String tagOrder = "order";
    private final String tagLanguage = "language";

    private final int stateCar = 1;
    private final int stateVersion = 2;
    private final int stateDate = 3;
    private final int stateLink = 4;
    private final int stateOrder = 5;

    private int state = -1;
    // Text of the current element, gathered across every characters() call.
    private final StringBuilder text = new StringBuilder();

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        result = new DiagSwInfo();
        // The result is new for each document, while the name map is reused and cleared so that
        // names from an earlier parse do not carry over.
        if(namesByLanguage == null){
            this.namesByLanguage = new HashMap<String, String>();
        }
        this.namesByLanguage.clear();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // The language is set only by "car" elements, so it keeps the last car's value for the
        // elements that follow.
        text.setLength(0);
        if(tagCar.equals(qName)){
            language = attributes.getValue(tagLanguage);
            state = stateCar;
        }else if(tagVersion.equals(qName)){
            state = stateVersion;
        }else if(tagDate.equals(qName)){
            state = stateDate;
        }else if(tagLink.equals(qName)){
            state = stateLink;
        }else if((tagOrder.equals(qName))){
            state= stateOrder;
        }else{
            state = -1;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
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
            case stateCar:{
                String currentName = info;
                // The first two entries of the split go to the pinyin and short-pinyin fields. A
                // later car name with pinyin overwrites them.
                if(NameSplitUtil.hasPinyin(currentName)){
                    String[] pinyins = NameSplitUtil.splitPinyin(currentName);
                    result.setZhPinyin(pinyins[0]);
                    result.setZhPinyinShort(pinyins[1]);
                }
                // A repeated language overwrites its earlier name, so the last one wins.
                this.namesByLanguage.put(language,currentName );
                break;
            }

            case stateVersion:{
                result.setVersion(info);
                break;
            }
            case stateDate:{
                result.setDate(info);
                break;
            }
            case stateLink:{
                result.setLinkPath(CarInfoUtils.standardizePath(info));
                break;
            }
            case stateOrder:{
                // The text is trimmed before parsing, and 0 is passed as the default value.
                result.setOrder(NumberUtils.parseInt(info.trim(),0));
                break;
            }
            default:
                break;
        }
    }

    /**
     * Copies the names gathered so far into the result on each call, so it should be called after
     * parsing has finished.
     */
    public DiagSwInfo getResult() {
        CarInfoUtils.fillCarNames(this.result,this.namesByLanguage);
        return this.result;
    }
}
