/*
 * Appends and reads fixed-layout history frames in a binary file opened for reading and writing. A
 * frame is a 16-byte header (frame id, flag id, update time) followed by one 64-byte record per
 * item. So a 3-item frame takes 16 + 3 × 64 = 208 bytes. Frames carry no item count, so the caller
 * must remember each frame's start offset and item count to read it back. The shared FrameManager
 * supplies the text manager used to rebuild each item.
 */
package com.zalrivo.mobvdt200.diagnose.ui.datastream.data;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

final class FrameFile extends RandomAccessFile {

    private FrameManager frameManager = null;

    public FrameFile(String name, FrameManager frameManager) throws FileNotFoundException {
        super(name, "rw");
        this.frameManager = frameManager;
    }

    /**
     * Returns null when the offset is negative or at or past the end of the file. The frame id
     * passed in is replaced by the one stored in the header. A read past the end throws instead of
     * returning a partial frame.
     */
    public FrameInfo readFrame(long nStreamPos, int nFrameID, int nItemCount) throws IOException {
        FrameInfo frame = null;
        if (nStreamPos > -1 && nStreamPos < length()) {
            frame = new FrameInfo(frameManager, nFrameID);
            seek(nStreamPos);
            frame.nFrameID = readInt();
            frame.nFlagID = readInt();
            frame.lUpdateTime = readLong();
            for (int i = 0; i < nItemCount; i++) {
                frame.arrItemInfos.add(readItem());
            }
        }
        return frame;
    }

    private HistoryItemInfo readItem() throws IOException {
        int nItemId = readInt();
        boolean isDigit = 1 == readInt();
        float fEnValueOrIndex = readFloat(),
                fMeValueOrIndex = readFloat(),
                fUsValueOrIndex = readFloat(),
                fEnMinValue = readFloat(),
                fMeMinValue = readFloat(),
                fUsMinValue = readFloat(),
                fEnMaxValue = readFloat(),
                fMeMaxValue = readFloat(),
                fUsMaxValue = readFloat(),
                fEnAvg = readFloat(),
                fMeAvg = readFloat(),
                fUsAvg = readFloat();
        long lTime = readLong();
        return HistoryItemInfo.newHisItemInfo(frameManager.getTextManger(), nItemId, isDigit,
                fEnValueOrIndex, fMeValueOrIndex, fUsValueOrIndex, fEnMinValue, fMeMinValue, fUsMinValue,
                fEnMaxValue, fMeMaxValue, fUsMaxValue, fEnAvg, fMeAvg, fUsAvg, lTime);
    }

    /**
     * Each frame is appended at the end of the file. The result is false only when an IOException
     * stops the write, and part of the frame may then already be on disk.
     */
    public boolean writeFrame(FrameInfo frame) {
        boolean bResult = true;
        try {
            seek(length());
            writeInt(frame.nFrameID);
            writeInt(frame.nFlagID);
            writeLong(frame.lUpdateTime);
            for (HistoryItemInfo item : frame.arrItemInfos) {
                bResult = writeItem(item) && bResult;
            }
        } catch (IOException e) {
            e.printStackTrace();
            bResult = false;
        }

        return bResult;
    }

    /**
     * Seeking to the end again keeps each record appended after the previous one. Min, max and
     * average values are narrowed to float, so they lose precision on the way to the file.
     */
    private boolean writeItem(HistoryItemInfo item) throws IOException {
        seek(length());
        writeInt(item.getItemId());
        writeInt(item.isDigit() ? 1 : 0);
        writeFloat(item.getEnValueOrStrIndex());
        writeFloat(item.getMeValueOrStrIndex());
        writeFloat(item.getUsValueOrStrIndex());
        writeFloat((float) item.getExistEnMin());
        writeFloat((float) item.getExistMeMin());
        writeFloat((float) item.getExistUsMin());
        writeFloat((float) item.getExistEnMax());
        writeFloat((float) item.getExistMeMax());
        writeFloat((float) item.getExistUsMax());
        writeFloat((float) item.getEnAvg());
        writeFloat((float) item.getMeAvg());
        writeFloat((float) item.getUsAvg());
        writeLong(item.getTime());
        return true;
    }

}
