/*
 * Keeps a catalog of frames, each a start position and an item count, in two places. Every added
 * entry is appended to a CatalogFile, while a LinkedList caches only the newest entries. Lookups
 * by index hit the cache when the index falls inside its window and otherwise read the record back
 * from the file. nStartIDInList ties the two together as the catalog index of the cache's first
 * element.
 */
package com.zalrivo.mobvdt200.diagnose.ui.datastream.data;

import android.util.Pair;

import com.zalrivo.common.util.log.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedList;

/**
 * 数据流帧目录类
 */
final class DataStreamFrameCatalog implements Cloneable {
    /**
     * The cache holds at most this many entries; older ones stay reachable through the file.
     */
    private final static int MAX_LEN_IN_LIST = 100; // 缓存大小
    /**
     * Catalog index of the cache's first element; it grows by one each time the oldest entry is
     * evicted.
     */
    private int nStartIDInList = 0;
    private CatalogFile catalogFile = null;
    private LinkedList<FrameCatalogInfo> lstCatalogInfos = null;

    DataStreamFrameCatalog(String name){
        try {
            catalogFile = new CatalogFile(name);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void addFrameCatalog(FrameCatalogInfo catalog) {
        // Stores a fresh FrameCatalogInfo built from the caller's fields rather than the caller's
        // instance.
        doAdd(new FrameCatalogInfo(catalog.lStartPosInFile, catalog.nItemCount, catalog.nFrameID));
    }

    public void addFrameCatalog(long lStartPosInFile, int nItemCount, int nFrameID) {
        doAdd(new FrameCatalogInfo(lStartPosInFile, nItemCount, nFrameID));
    }
    /**
     * 添加
     */
    private void doAdd(FrameCatalogInfo catalog) {
        if(lstCatalogInfos == null)
            lstCatalogInfos = new LinkedList<FrameCatalogInfo>();
        lstCatalogInfos.add(catalog);
        // After the 101st add the first entry is dropped and nStartIDInList becomes 1, which keeps
        // indexes 1 to 100 in memory.
        if(MAX_LEN_IN_LIST < lstCatalogInfos.size()) {
            lstCatalogInfos.removeFirst();
            nStartIDInList++;
        }

        // Only the start position and the count reach the file; the frame ID is not written, so a
        // record read back takes its index as its ID.
        if(null != catalogFile)
            catalogFile.writeCatalog(catalog.getStartPosInFile(), catalog.getItemCount());
    }

    public int getMaxFrameID() {
        // Returns -1 when the file could not be opened or holds no records.
        return null == catalogFile ? -1 : catalogFile.getLastCatalogIndex();
    }
    /**
     * 获取指定索引的帧
     */
    public FrameCatalogInfo getCatalogInfo(int catalogIndex) {
        Logger.debug("getCatalogInfo " + catalogIndex, "begin");
        FrameCatalogInfo info = null;
        // Example: with nStartIDInList at 5 and 100 cached entries, index 50 maps to list position
        // 45, while index 3 falls outside the window and is read from the file at byte 36. An
        // index of -1 fails every check here, and readCatalog returns null for it.
        if(null != lstCatalogInfos && -1 < catalogIndex && -1 < (catalogIndex - nStartIDInList)
                &&  (catalogIndex - nStartIDInList) < lstCatalogInfos.size())
            info = lstCatalogInfos.get(catalogIndex - nStartIDInList);
        else {
            Pair<Long, Integer> results = null == catalogFile ? null : catalogFile.readCatalog(catalogIndex);
            if(null != results)
                info = new FrameCatalogInfo(results.first, results.second, catalogIndex);
        }
        Logger.error("getCatalogInfo " + catalogIndex, "end");
        return info;
    }

    public void closeFile() {
        try {
            if(null != catalogFile)
                catalogFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Truncates the file and drops the memory cache, so nStartIDInList starts again at 0.
     */
    public void clearFile() {
        lstCatalogInfos = null;
        nStartIDInList = 0;
        try {
            if(null != catalogFile)
                catalogFile.setLength(0);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Has no setters; nFrameID is only set and copied, with no getter in this class.
     */
    static class FrameCatalogInfo {
        private long lStartPosInFile;
        private int nItemCount;
        private int nFrameID;

        public FrameCatalogInfo(long lStartPosInFile, int nItemCount, int nFrameID) {
            this.lStartPosInFile = lStartPosInFile;
            this.nItemCount = nItemCount;
            this.nFrameID = nFrameID;
        }

        @Override
        public FrameCatalogInfo clone() {
            return new FrameCatalogInfo(lStartPosInFile, nItemCount, nFrameID);
        }

        public int getItemCount() {
            return nItemCount;
        }

        public long getStartPosInFile() {
            return lStartPosInFile;
        }
    }
}
