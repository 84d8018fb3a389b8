/*
 * Saves and loads the per-item attributes of a data stream: name, units, reference text, ranges,
 * digit flag, base and precision. It uses a binary file opened for reading and writing.
 * writeFrameInfo turns DataStreamItemInfo objects into ItemAttribute records inside a
 * FrameAttribute, then replaces the file content with a count followed by one record per item.
 * readFrameInfo reads those records back and rebuilds them as CurrentData.ItemInfo objects. Text
 * is stored as a 4-byte length plus UTF-8 bytes. The read order must match the write order field
 * by field.
 */
package com.zalrivo.mobvdt200.diagnose.ui.datastream.data;

import com.zalrivo.mobvdt200.diagnose.ui.datastream.bean.DataStreamItemInfo;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

final class FrameAttributeFile extends RandomAccessFile {

    public FrameAttributeFile(String name) throws FileNotFoundException {
        super(name, "rw");
    }

    /**
     * Returns false for a null list, or when there is nothing to write or the write fails. An
     * empty list leaves the existing file untouched because writeFrameAttribute rejects it.
     */
    public boolean writeFrameInfo(ArrayList<DataStreamItemInfo> arrDataStream) {
        if (arrDataStream == null) {
            return false;
        }
        FrameAttribute frameAttribute = new FrameAttribute();
        for (DataStreamItemInfo item : arrDataStream) {
            // Widens each stored range to cover both the item's configured bounds and the values
            // seen so far. The larger of each pair becomes the max and the smaller becomes the
            // min. Example: enMax 80 with existEnMax 95 stores 95, and enMin 0 with existEnMin -5
            // stores -5.
            double enMax = item.getEnMax() > item.getExistEnMax() ? item.getEnMax() : item.getExistEnMax(),
                    meMax = item.getMeMax() > item.getExistMeMax() ? item.getMeMax() : item.getExistMeMax(),
                    usMax = item.getUsMax() > item.getExistUsMax() ? item.getUsMax() : item.getExistUsMax(),
                    enMin = item.getEnMin() < item.getExistEnMin() ? item.getEnMin() : item.getExistEnMin(),
                    meMin = item.getMeMin() < item.getExistMeMin() ? item.getMeMin() : item.getExistMeMin(),
                    usMin = item.getUsMin() < item.getExistUsMin() ? item.getUsMin() : item.getExistUsMin();
            frameAttribute.addItem(item.getItemId(), item.getName(), item.getEnUnit(), item.getMeUnit(), item.getUsUnit(),
                    item.getEnRef(), item.getMeRef(), item.getUsRef(),
                    enMin, meMin, usMin, enMax, meMax, usMax,
                    item.isDigit(), item.getBase(), item.getPrecision());
        }
        return writeFrameAttribute(frameAttribute);
    }

    /**
     * Refuses a missing or empty frame so the file is never truncated to nothing. Otherwise it
     * truncates and rewrites from offset zero: a 4-byte item count, then each record in list
     * order. On an IOException it returns false, and the file may then be partly written.
     */
    private boolean writeFrameAttribute(FrameAttribute frame) {
        if (frame == null || frame.arrItemAttributes == null || frame.arrItemAttributes.isEmpty())
            return false;
        try {
            setLength(0);
            writeInt(frame.arrItemAttributes.size());
            for (ItemAttribute item : frame.arrItemAttributes) {
                writeItemAttribute(item);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Record layout: item id, seven length-prefixed strings (name, three units, three references),
     * six doubles (three mins, then three maxes, in en, me, us order), then three ints for digit
     * flag, base and precision. The digit flag is stored as 1 or 0.
     */
    private void writeItemAttribute(ItemAttribute item) throws IOException {
        writeInt(item.getItemID());
        writeString(item.getName());
        writeString(item.getEnUnit());
        writeString(item.getMeUnit());
        writeString(item.getUsUnit());
        writeString(item.getEnRef());
        writeString(item.getMeRef());
        writeString(item.getUsRef());
        writeDouble(item.getEnMin());
        writeDouble(item.getMeMin());
        writeDouble(item.getUsMin());
        writeDouble(item.getEnMax());
        writeDouble(item.getMeMax());
        writeDouble(item.getUsMax());
        writeInt(item.isDigit() ? 1 : 0);
        writeInt(item.getBase());
        writeInt(item.getPrecition());
    }

    /**
     * Null and empty strings are both stored as length zero with no bytes after them.
     */
    private void writeString(String str) throws IOException {
        if (str == null || str.equals("")) {
            writeInt(0);
            return;
        }
        byte[] bytes = str.getBytes("UTF-8");
        writeInt(bytes.length);
        write(bytes);
    }

    /**
     * Returns null only when reading the file fails. A stored count of zero gives an empty list.
     * Each rebuilt item gets its position in the file as its id, not the item id stored in the
     * record. Value fields are passed as null, and the boolean before precision is passed as
     * false.
     */
    public ArrayList<DataStreamItemInfo> readFrameInfo(FrameManager frameManager) {
        ArrayList<DataStreamItemInfo> arrDataStream = null;
        FrameAttribute frameAttribute = readFrameAttribute();
        if (frameAttribute != null) {
            arrDataStream = new ArrayList<>();
            for (int k = 0; k < frameAttribute.getItemCount(); k++) {
                ItemAttribute itemAttribute = frameAttribute.getItemAttribute(k);
                CurrentData.ItemInfo item = new CurrentData.ItemInfo(itemAttribute.getName(), null, null, null,
                        itemAttribute.getEnRef(), itemAttribute.getMeRef(), itemAttribute.getUsRef(),
                        itemAttribute.getEnUnit(), itemAttribute.getMeUnit(), itemAttribute.getUsUnit(),
                        itemAttribute.getEnMin(), itemAttribute.getMeMin(), itemAttribute.getUsMin(),
                        itemAttribute.getEnMax(), itemAttribute.getMeMax(), itemAttribute.getUsMax(),
                        itemAttribute.getBase(), itemAttribute.isDigit(), false, itemAttribute.getPrecition());
                item.setItemId(k);
                arrDataStream.add(item);
            }
        }
        return arrDataStream;
    }

    /**
     * Always reads from the start of the file. An empty or short file makes a read throw, and the
     * method then returns null instead of a partly filled frame.
     */
    private FrameAttribute readFrameAttribute() {
        FrameAttribute frame = null;
        try {
            seek(0);
            frame = new FrameAttribute();
            int itemCount = readInt();
            for (int i = 0; i < itemCount; i++) {
                frame.addItem(readItemAttribute());
            }
        } catch (IOException e) {
            e.printStackTrace();
            frame = null;
        }
        return frame;
    }

    /**
     * Reads the fields in exactly the order writeItemAttribute writes them. A digit flag counts as
     * true only when the stored int is exactly 1.
     */
    private ItemAttribute readItemAttribute() throws IOException {
        int nItemID = readInt();
        String strName = readString(), enUnit = readString(), meUnit = readString(), usUnit = readString(),
                enRef = readString(), meRef = readString(), usRef = readString();
        double dEnMin = readDouble(), dMeMin = readDouble(), dUsMin = readDouble(),
                dEnMax = readDouble(), dMeMax = readDouble(), dUsMax = readDouble();
        boolean bDigit = 1 == readInt();
        int nBase = readInt();
        int nPrecision = readInt();
        return new ItemAttribute(nItemID, strName, enUnit, meUnit, usUnit, enRef, meRef, usRef, dEnMin, dMeMin, dUsMin,
                dEnMax, dMeMax, dUsMax, bDigit, nBase, nPrecision);
    }

    /**
     * A length of zero gives null. The bytes are decoded as UTF-8 to match writeString.
     */
    private String readString() throws IOException {
        String strResult = null;
        int nDataSize = readInt();
        if (nDataSize > 0) {
            byte[] bytes = new byte[nDataSize];
            read(bytes);
            strResult = new String(bytes, "UTF-8");
        }
        return strResult;
    }

    /**
     * Ordered holder of ItemAttribute records. The list is created on the first add, so a frame
     * with no items reports a count of 0.
     */
    static class FrameAttribute {
        private ArrayList<ItemAttribute> arrItemAttributes = null;

        int getItemCount() {
            return arrItemAttributes == null ? 0 : arrItemAttributes.size();
        }

        /**
         * Returns null for any index outside the list, including when no item has been added.
         */
        ItemAttribute getItemAttribute(int index) {
            return arrItemAttributes == null || index < 0 || index > arrItemAttributes.size() - 1 ? null : arrItemAttributes.get(index);
        }

        /**
         * Builds a record without the us unit, reference and range. Those fields keep their
         * defaults: null strings and 0.0.
         */
        void addItem(int nItemID, String strName, String strEnUnit, String strMeUnit, String strEnRef, String strMeRef,
                     double dEnMin, double dMeMin, double dEnMax, double dMeMax, boolean bDigit, int nBase, int nPrecition) {
            addItem(new ItemAttribute(nItemID, strName, strEnUnit, strMeUnit, strEnRef, strMeRef,
                    dEnMin, dMeMin, dEnMax, dMeMax, bDigit, nBase, nPrecition));
        }

        void addItem(int nItemID, String strName, String strEnUnit, String strMeUnit, String strUsUnit, String strEnRef, String strMeRef, String strUsRef,
                     double dEnMin, double dMeMin, double dUsMin,
                     double dEnMax, double dMeMax, double dUsMax, boolean bDigit, int nBase, int nPrecition) {
            addItem(new ItemAttribute(nItemID, strName, strEnUnit, strMeUnit, strUsUnit, strEnRef, strMeRef, strUsRef,
                    dEnMin, dMeMin, dUsMin, dEnMax, dMeMax, dUsMax, bDigit, nBase, nPrecition));
        }

        private void addItem(ItemAttribute item) {
            if (arrItemAttributes == null) {
                arrItemAttributes = new ArrayList<>();
            }
            arrItemAttributes.add(item);
        }
    }

    /**
     * Immutable attribute record for one item, with en, me and us variants of unit, reference
     * text, min and max.
     */
    static class ItemAttribute {
        private int nItemID;
        private String strName,
                strEnUnit,
                strMeUnit,
                strEnRef,
                strMeRef,
                strUsUnit,
                strUsRef;
        private double dEnMax,
                dMeMax,
                dEnMin,
                dMeMin,
                dUsMax,
                dUsMin;
        private boolean bDigit;
        private int nBase;
        private int precition;

        /**
         * Leaves strUsUnit and strUsRef null and dUsMin and dUsMax at 0.0.
         */
        public ItemAttribute(int nItemID, String strName, String strEnUnit, String strMeUnit, String strEnRef, String strMeRef,
                             double dEnMin, double dMeMin, double dEnMax, double dMeMax, boolean bDigit, int nBase, int nPrecition) {
            this.nItemID = nItemID;
            this.strName = strName;
            this.strEnUnit = strEnUnit;
            this.strMeUnit = strMeUnit;
            this.strEnRef = strEnRef;
            this.strMeRef = strMeRef;
            this.dEnMax = dEnMax;
            this.dMeMax = dMeMax;
            this.dEnMin = dEnMin;
            this.dMeMin = dMeMin;
            this.bDigit = bDigit;
            this.nBase = nBase;
            this.precition = nPrecition;
        }


        public ItemAttribute(int nItemID, String strName, String strEnUnit, String strMeUnit, String strUsUnit,
                             String strEnRef, String strMeRef, String strUsRef,
                             double dEnMin, double dMeMin, double dUsMin, double dEnMax, double dMeMax, double dUsMax, boolean bDigit, int nBase, int nPrecition) {
            this.nItemID = nItemID;
            this.strName = strName;
            this.strEnUnit = strEnUnit;
            this.strMeUnit = strMeUnit;
            this.strUsUnit = strUsUnit;
            this.strEnRef = strEnRef;
            this.strMeRef = strMeRef;
            this.strUsRef = strUsRef;
            this.dEnMax = dEnMax;
            this.dMeMax = dMeMax;
            this.dUsMax = dUsMax;
            this.dEnMin = dEnMin;
            this.dMeMin = dMeMin;
            this.dUsMin = dUsMin;
            this.bDigit = bDigit;
            this.nBase = nBase;
            this.precition = nPrecition;
        }

        public int getPrecition() {
            return precition;
        }

        public int getBase() {
            return nBase;
        }

        public int getItemID() {
            return nItemID;
        }

        public String getName() {
            return strName;
        }

        public String getEnUnit() {
            return strEnUnit;
        }

        public String getMeUnit() {
            return strMeUnit;
        }

        public String getEnRef() {
            return strEnRef;
        }

        public String getMeRef() {
            return strMeRef;
        }

        public double getEnMin() {
            return dEnMin;
        }

        public double getMeMin() {
            return dMeMin;
        }

        public double getEnMax() {
            return dEnMax;
        }

        public double getMeMax() {
            return dMeMax;
        }

        public boolean isDigit() {
            return bDigit;
        }

        public String getUsUnit() {
            return strUsUnit;
        }

        public String getUsRef() {
            return strUsRef;
        }

        public double getUsMin() {
            return dUsMin;
        }

        public double getUsMax() {
            return dUsMax;
        }
    }

}
