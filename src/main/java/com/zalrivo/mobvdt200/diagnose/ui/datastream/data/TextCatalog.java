/*
 * Indexes stored texts as (start position, byte count) pairs. Each pair is appended to a catalog
 * file and also kept in an in-memory list that holds only the newest 100. Entries are addressed by
 * a global index, and nStartIDInList is the global index of the list's first element.
 * getCatalogInfo answers from the list when it can and otherwise reads the catalog file. If the
 * file fails to open, catalogFile stays null and only the list is used.
 */
package com.zalrivo.mobvdt200.diagnose.ui.datastream.data;

import android.util.Pair;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedList;

final class TextCatalog {
    private LinkedList<TextCatalogInfo> lstCatalogInfos;
    private CatalogFile catalogFile = null;
    private final int MAX_LEN_IN_LIST = 100;
    private int nStartIDInList;

    public TextCatalog(String strFilePath) {
        nStartIDInList = 0;
        lstCatalogInfos = null;
        try {
            catalogFile = new CatalogFile(strFilePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void addCatalog(long lStartPos, int nBytes) {
        if (lstCatalogInfos == null) {
            lstCatalogInfos = new LinkedList<TextCatalogInfo>();
        }
        doAddCatalog(new TextCatalogInfo(lStartPos, nBytes));
        if (catalogFile != null)
            catalogFile.writeCatalog(lStartPos, nBytes);
    }

    private void doAddCatalog(TextCatalogInfo info) {
        lstCatalogInfos.add(info);
        // After the 101st add the size is 101, so global index 0 is dropped and nStartIDInList
        // becomes 1; global index 100 then sits at list position 99.
        if (lstCatalogInfos.size() > MAX_LEN_IN_LIST) {
            lstCatalogInfos.removeFirst();
            nStartIDInList++;
        }
    }

    public TextCatalogInfo getCatalogInfo(int nIndex) {
        TextCatalogInfo info = null;
        // With nStartIDInList 51 and 100 cached entries, index 150 maps to list position 99 and is
        // served from memory. Index 10 falls through to the catalog file.
        if (lstCatalogInfos != null && nIndex > -1
                && nIndex - nStartIDInList > -1
                && nIndex - nStartIDInList < lstCatalogInfos.size()) {
            info = lstCatalogInfos.get(nIndex - nStartIDInList);
        } else {
            Pair pair = catalogFile == null ? null : catalogFile.readCatalog(nIndex);
            if (pair != null) {
                info = new TextCatalogInfo((Long) pair.first, (Integer) pair.second);
            }
        }
        return info;
    }

    public void clear() {
        // clear resets the cache and the start index as well as truncating the file. clearFile
        // below only truncates, leaving cached entries readable.
        lstCatalogInfos = null;
        nStartIDInList = 0;
        try {
            if (catalogFile != null)
                catalogFile.setLength(0);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void closeFile() {
        try {
            catalogFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void clearFile() {
        try {
            catalogFile.setLength(0);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    static class TextCatalogInfo {
        private long lStartPosInFile;
        private int nBytes;

        public TextCatalogInfo(long lStartPosInFile, int nBytes) {
            this.lStartPosInFile = lStartPosInFile;
            this.nBytes = nBytes;
        }

        @Override
        public TextCatalogInfo clone() {
            return new TextCatalogInfo(lStartPosInFile, nBytes);
        }

        public int getBytes() {
            return nBytes;
        }

        public long getStartPosInFile() {
            return lStartPosInFile;
        }
    }
}
