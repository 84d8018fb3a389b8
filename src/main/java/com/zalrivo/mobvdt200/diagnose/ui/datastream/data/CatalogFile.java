/*
 * Stores frame catalog records in a file opened read-write. Each record is appended at the end and
 * read back by its index, which is its position in write order.
 */
package com.zalrivo.mobvdt200.diagnose.ui.datastream.data;

import android.util.Pair;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 数据流项目录数据类
 * 每条目录记录占 12 字节: long 起始位置 + int 数量
 */
final class CatalogFile extends RandomAccessFile {
    public CatalogFile(String name) throws FileNotFoundException {
        super(name, "rw");
    }

    /**
     * Always appends, whatever the current file pointer is; returns false only when an IOException
     * occurs.
     */
    public boolean writeCatalog(long pos, int num) {
        try {
            seek(length());
            writeLong(pos);
            writeInt(num);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public Pair<Long, Integer> readCatalog(int frameID) {
        Pair<Long, Integer> results = null;
        if(-1 < frameID) {
            try {
                // Record i occupies bytes 12*i to 12*i+11, so index 3 needs a file length of at
                // least 48; an index past the end yields null.
                if(12*frameID <= length() - 12) {
                    seek(12*frameID);
                    results = new Pair<Long, Integer>(readLong(), readInt());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return results;
    }
    public int getLastCatalogIndex() {
        int result = 0;
        try {
            // Number of whole records minus one: an empty file gives -1 and a 24-byte file gives
            // 1.
            result = (int)(length() / 12) - 1;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


}
