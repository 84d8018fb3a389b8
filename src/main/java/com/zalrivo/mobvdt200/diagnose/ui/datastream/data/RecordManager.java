/*
 * Records a data stream into its own directory under the app data path. The frames and texts that
 * FrameManager stores go to four catalog and data files, and two more files hold the first-frame
 * item info and string flags. The first frame passed to OnSaveFrame is not stored as a frame: it
 * writes the HistoryItemInfo.s_recordItemInfos snapshot and decrements that frame's nFrameID.
 * onClear closes every file and interrupts the inherited thread. onGetReferenceItemInfos reads the
 * snapshot back.
 */
package com.zalrivo.mobvdt200.diagnose.ui.datastream.data;

import com.zalrivo.mobvdt200.MobVdtApplication;
import com.zalrivo.mobvdt200.diagnose.ui.datastream.bean.DataStreamItemInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

class RecordManager extends FrameManager {
    private static final String ROOT_PATH = MobVdtApplication.dataPath
            + File.separator;
    private static final String DATARECORD_PATH = ROOT_PATH + "DiagApScan/Data/Record/";
    private FrameAttributeFile frameAttributeFile = null;
    private FlagManager flagManager = null;
    protected boolean bFirstFrame = true;

    public RecordManager(String strFileName) {
        super(DATARECORD_PATH + strFileName + "/datastream_record_data_catalog.dat",
                DATARECORD_PATH + strFileName + "/datastream_record_data.dat",
                DATARECORD_PATH + strFileName + "/datastream_record_text_catalog.dat",
                DATARECORD_PATH + strFileName + "/datastream_record_text.dat");
        // The recording directory is created before openFiles, so the four frame files can be
        // opened inside it.
        createDir(DATARECORD_PATH + strFileName);
        openFiles();
        try {
            // If the first-frame file cannot be opened, the save thread is stopped, the frame files
            // are closed and the constructor throws IllegalStateException. FlagManager handles a
            // flag file that cannot be opened itself.
            frameAttributeFile = new FrameAttributeFile(DATARECORD_PATH + strFileName + "/datastream_record_first_frame.dat");
            flagManager = new FlagManager(DATARECORD_PATH + strFileName + "/datastream_record_flag.dat");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            thread.interrupt();
            super.closeFiles();
            throw new IllegalStateException(e);
        }
    }


    @Override
    protected synchronized void onClear() {
        // The frame files close first. The snapshot is then rewritten from the current item infos
        // before its file closes. An IOException from frameAttributeFile.close skips
        // flagManager.close and thread.interrupt.
        super.closeFiles();
        try {
            writeFirstFrameInfo();
            frameAttributeFile.close();
            flagManager.close();
            thread.interrupt();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean OnSaveFrame(FrameInfo info) {
        boolean res = false;
        // Only the very first frame takes this branch. It is never passed to the superclass, so
        // this call returns false.
        if (bFirstFrame) {
            writeFirstFrameInfo();
            bFirstFrame = false;
            info.nFrameID--;
        } else {
            res = super.OnSaveFrame(info);
        }
        return res;
    }

    protected void writeFirstFrameInfo() {
        frameAttributeFile.writeFrameInfo(HistoryItemInfo.s_recordItemInfos);
    }

    public synchronized boolean setFlag(int nFlagID) {
        boolean res = false;
        // A frame gets a flag ID only if a current frame exists and has no flag yet (-1), so a
        // second call on the same frame returns false and keeps the first ID.
        if (curFrameInfo != null && curFrameInfo.nFlagID == -1) {
            curFrameInfo.nFlagID = nFlagID;
            res = true;
        }
        return res;
    }

    public synchronized void setFlag(int nPosInCatalog, String strFlag) {
        flagManager.setFlag(nPosInCatalog, strFlag);
    }

    public synchronized String getFlag(int nPosInCatalog) {
        return flagManager.getFlag(nPosInCatalog);
    }

    @Override
    public synchronized ArrayList<DataStreamItemInfo> onGetReferenceItemInfos() {
        return frameAttributeFile.readFrameInfo(this);
    }
}
