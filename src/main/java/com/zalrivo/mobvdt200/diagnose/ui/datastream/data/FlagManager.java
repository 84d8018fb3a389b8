/*
 * Keeps integer-keyed text flags in memory and saves them through a FlagFile. The list is loaded
 * lazily from the file by the first getFlag or setFlag call. After that, the cached list is the
 * source of truth, and every setFlag rewrites the whole file in key order. If the file could not
 * be opened, flags live only in memory. close releases the file and drops the cache, so the
 * manager should not be used afterwards.
 */
package com.zalrivo.mobvdt200.diagnose.ui.datastream.data;

import android.util.Pair;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class FlagManager {

    private FlagFile flagFile = null;

    private List<Pair<Integer, String>> flagsList = null;

    public FlagManager(String filepath) {
        try {
            flagFile = new FlagFile(filepath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The early return when a larger key is met depends on the list being sorted by key. setFlag
     * keeps it sorted, and the file holds it sorted. Example: for keys [1, 4, 9], a lookup of 5
     * stops at 4 and returns null.
     */
    public String getFlag(int key) {
        if (flagsList == null && flagFile != null) {
            flagsList = flagFile.readFlags();
        }
        if (flagsList != null) {
            for (int i = 0; i < flagsList.size(); i++) {
                if (flagsList.get(i).first == key) {
                    return flagsList.get(i).second;
                } else if (flagsList.get(i).first > key) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * An existing key has its value replaced in place. A new key is appended, whether it sorts
     * before a larger key or goes past the end, and the sort below puts it in order. The full list
     * is then written back.
     */
    public void setFlag(int key, String value) {
        boolean isFind = false;
        if (flagsList == null && flagFile != null) {
            flagsList = flagFile.readFlags();
        }
        if (flagsList != null) {
            for (int i = 0; i < flagsList.size(); i++) {
                if (flagsList.get(i).first == key) {
                    flagsList.set(i, new Pair<Integer, String>(
                            key,
                            value));
                    isFind = true;
                    break;
                } else if (flagsList.get(i).first > key) {
                    flagsList.add(new Pair<>(
                            key,
                            value));
                    isFind = true;
                    break;
                }
            }
            if (!isFind) {
                flagsList.add(new Pair<>(
                        key,
                        value));
            }
        } else {
            flagsList = new ArrayList<Pair<Integer, String>>();
            flagsList.add(new Pair<>(
                    key,
                    value));
        }
        // Restores ascending key order after an append. getFlag needs that order for its early
        // exit.
        Collections.sort(flagsList, new FlagComparator());
        if (flagFile != null) {
            flagFile.writeFlags(flagsList);
        }
    }

    public void close() {
        try {
            if (flagFile != null) {
                flagFile.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        flagsList = null;
    }

    /**
     * Orders pairs by ascending integer key. Equal keys compare as 0.
     */
    static class FlagComparator implements Comparator<Pair<Integer, String>> {

        @Override
        public int compare(Pair<Integer, String> pair1, Pair<Integer, String> pair2) {
            return pair1.first < pair2.first ? -1 : (pair1.first == pair2.first ? 0 : 1);
        }

    }

}
