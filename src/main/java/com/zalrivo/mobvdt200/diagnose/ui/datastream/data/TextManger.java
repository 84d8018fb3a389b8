package com.zalrivo.mobvdt200.diagnose.ui.datastream.data;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedList;

/**
 * Maps strings to stable integer indices. Each new string is appended to the text file and
 * catalogued. Recently added strings stay cached for lookup and reads.
 */
final class TextManger {
    private LinkedList<String> lstTextValue = null;
    private int nTextStartIDInList;

    private TextFile textFile = null;
    private TextCatalog textCatalog = null;
    private final int MAX_LEN_OF_LIST = 100;

    public TextManger(String strTextPath, String strCatalogPath) {
        nTextStartIDInList = 0;
        try {
            // The catalog keeps a file that fails to open as null itself, so it is always set; a
            // text file that fails to open leaves textFile null.
            textCatalog = new TextCatalog(strCatalogPath);
            textFile = new TextFile(strTextPath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    public int getTextIndex(String strText) {
        if (lstTextValue == null) {
            lstTextValue = new LinkedList<String>();
        }
        // Only the cache is searched. A string already evicted from it is written again and gets a
        // new index.
        int nIndexInList = lstTextValue.indexOf(strText);
        if (nIndexInList < 0) {
            try {
                // textFile.length() is evaluated before writeText() runs, because Java evaluates
                // arguments left to right. It is therefore the new text's start offset.
                if (textFile != null)
                    textCatalog.addCatalog(textFile.length(),
                            textFile.writeText(strText));
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The returned index matches the catalog entry just added, since each new string adds
            // one entry to both. Without a text file nothing is catalogued, and the string is only
            // kept in the cache.
            nIndexInList = addText(strText);
        } else {
            // position in the list is relative to the first text still cached
            nIndexInList += nTextStartIDInList;
        }
        return nIndexInList;
    }

    public String getText(int nIndex) {
        String strText = null;
        if (lstTextValue == null || -1 >= nIndex
                || -1 >= nIndex - nTextStartIDInList
                || nIndex - nTextStartIDInList >= lstTextValue.size()) {
            TextCatalog.TextCatalogInfo info = textCatalog.getCatalogInfo(nIndex);
            if (info != null) {
                strText = textFile.readText(info.getStartPosInFile(),
                        info.getBytes());
            }
        } else {
            strText = lstTextValue.get(nIndex - nTextStartIDInList);
        }
        // "--" is returned when the index is unknown in both the cache and the file.
        return strText == null ? "--" : strText;
    }

    private int addText(String strText) {
        // The size is checked before adding, so the list settles at 101 entries.
        if (lstTextValue.size() > MAX_LEN_OF_LIST) {
            lstTextValue.removeFirst();
            nTextStartIDInList++;
        }
        lstTextValue.add(strText);
        // Absolute index: with nTextStartIDInList 3 and 101 entries, the new string gets 103.
        return nTextStartIDInList + lstTextValue.size() - 1;
    }

    public void closeFile() {
        try {
            if (textFile != null)
                textFile.close();
            lstTextValue = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void clearFile() {
        try {
            if (textFile != null)
                textFile.setLength(0);
            textCatalog.clear();
            lstTextValue = null;
            nTextStartIDInList = 0;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
