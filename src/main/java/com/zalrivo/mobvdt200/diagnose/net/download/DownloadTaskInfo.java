/*
 * Holds one download task's state: parallel lists of URLs, local paths and sizes indexed by item,
 * plus the current item and a whole-task percent. Each size change re-sums the total.
 * setCurItemProgress turns the current item's percent into that whole-task percent. isFinish
 * checks it against 100 together with the last item's result. replaceMainPkg swaps all three lists
 * at once and marks the task as replaced.
 */
package com.zalrivo.mobvdt200.diagnose.net.download;

import java.util.Vector;

/**
 * 下载线程 相关数据
 */
public class DownloadTaskInfo {
	private String mTaskID;
	
	private Vector<String> m_vctUrls;
	private Vector<String> m_vctLocPath;
	private Vector<Long>   m_vctUrlSize; // 每个URL的大小
	/**
	 * When this sum is zero, progress is set to 0 instead of dividing.
	 */
	private Long m_lUrlTotalSize; // 下载列表大小和 为了算百分比
	private int m_nProgress; // 百分比
	private boolean m_isDownloadSucceeded; //所有任务的初始状态为失败
	
	private int mCurDownloadItem = 0;
	
	private UpdateInfo mUpdateBean = null;
	
	/**
	 * 用于下载替换包的标识
	 */
	private boolean hasReplaceMainPkg;
	
	public DownloadTaskInfo(Vector<String> vctUrls, Vector<String> vctLocPath, Vector<Long> vctUrlSize,
			String strTaskID, UpdateInfo updateBean) {
		m_vctUrls = vctUrls;
		m_vctLocPath = vctLocPath;
		m_vctUrlSize = vctUrlSize;
		m_lUrlTotalSize = (long) 0;
		m_nProgress = 0;		
		
		m_isDownloadSucceeded = false;
		
		for(Long tempSize : m_vctUrlSize){
			m_lUrlTotalSize += tempSize;
		}
		mTaskID = strTaskID;
		
		mUpdateBean = updateBean;
		
		hasReplaceMainPkg = false;
	}
	
	public Vector<String> getUrls(){
		return m_vctUrls;
	}
	public Vector<String> getLocPath(){
		return m_vctLocPath;
	}
	public Vector<Long> getUrlSize(){
		return m_vctUrlSize;
	}
	
	/**
	 * Replacing one size re-sums every item rather than adjusting the total by the difference.
	 */
	public void setItemUrlSize(int index, long urlSize){
		m_vctUrlSize.set(index, urlSize);
		
		m_lUrlTotalSize = (long) 0;
		for(Long tempSize : m_vctUrlSize){
			m_lUrlTotalSize += tempSize;
		}
	}
	
	public String getTaskID(){
		return mTaskID;
	}
	
	public int getProgress(){
		return m_nProgress;
	}
	
	//将分项的进度折算成总下载列表的进度（*100）
	public void setCurItemProgress(int curItemProgress){
		//已完成的下载项大小累加
		long downedSize = 0;
		// Items before the current one count as complete; sizes are scaled by 100 so the quotient
		// comes out as a percent.
		for(int i = 0; i < mCurDownloadItem; i++){
			downedSize += 100 * m_vctUrlSize.get(i);
		}
		downedSize += m_vctUrlSize.get(mCurDownloadItem) * curItemProgress;
		
		if(m_lUrlTotalSize > 0){
			// Integer division truncates: sizes 300 and 100 with item 1 at 50 give (30000 + 5000)
			// / 400 = 87.
			m_nProgress = (int)(downedSize / m_lUrlTotalSize);
		} else {
			m_nProgress = 0;
		}
	}
	
	public void setCurDownloadItem(int curDownloadItem){
		mCurDownloadItem = curDownloadItem;
	}
	
	public int getCurDownloadItem(){
		return mCurDownloadItem;
	}
	
	public boolean isFinish(){
		// Needs both the last recorded item result and a full 100, so a successful item at a lower
		// total does not count as finished.
		return (m_isDownloadSucceeded && (100 == m_nProgress));
	}
	
	public void setCurrentDownloadResult(boolean isSuccess){
		m_isDownloadSucceeded = isSuccess;
	}
	
	public UpdateInfo getUpdateBean(){
		return mUpdateBean;
	}
	
	public long getTotalSize(){
		return m_lUrlTotalSize;
	}
	
	/**
	 * Re-sums the total for the new sizes and sets the token that getReplaceToken reports; the
	 * current item and the progress are left unchanged.
	 */
	public synchronized void replaceMainPkg(Vector<String> vctUrls, Vector<String> vctLocPath, Vector<Long> vctUrlSize){
		m_vctUrls = vctUrls;
		m_vctLocPath = vctLocPath;
		m_vctUrlSize = vctUrlSize;
		
		m_lUrlTotalSize = (long) 0;
		for(int i = 0; i < m_vctUrlSize.size(); i++){
			m_lUrlTotalSize += m_vctUrlSize.get(i);
		}
		
		hasReplaceMainPkg = true;
	}
	
	public boolean getReplaceToken(){
		return hasReplaceMainPkg;
	}
}
