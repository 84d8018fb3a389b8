/*
 * Downloads a task's list of URLs one after another on the calling thread and reports the outcome
 * to a listener. Do first settles each item's size through chechPackageSize, then asks
 * SmartUpdatePolicy whether there is room for the download. It then runs one HttpDownloader per
 * item and passes itself as that downloader's listener, so item events become whole-task progress
 * before being forwarded. pause may be called from another thread: it sets the shared volatile
 * flag and stops whichever downloader is live, and the final result reaches the listener as
 * success, pause or failure.
 */
package com.zalrivo.mobvdt200.diagnose.net.download;

import android.util.Log;

import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.utils.AppUtils;
import com.zalrivo.mobvdt200.utils.ToastManager;

public class DownloadTask implements IDownloadTaskListener{
	private static final String TAG = "DownloadTask";
	
	private DownloadTaskInfo mDownloadTaskInfo = null;
	private IDownloadTaskListener mDownloadTaskListener = null;
	
	private HttpDownloader httpDownloader = null;
	
	/**
	 * Set by pause on another thread and polled by the size check, the size callback and the
	 * download loop; nothing here clears it, so once set this task stays stopped.
	 */
	private volatile boolean exitFlag = false;
	
	/**
	 * The item the loop is on; it is a field, so a later Do call resumes at the item that failed
	 * or was paused rather than at zero.
	 */
	private int downloadUrlIndex = 0;

	/**
	 * Highest percent seen for the current item, reset to 0 before each item so that lower, late
	 * reports are dropped.
	 */
	private int lastItemProgress = 0;
		
	public DownloadTask(DownloadTaskInfo downLoadTaskInfo, IDownloadTaskListener listener) {
		mDownloadTaskInfo = downLoadTaskInfo;
		mDownloadTaskListener = listener;
	}	
	
	/**
	 * 检查并更新要下载的包的大小
	 * @return true --检查完毕, false --检查失败或已暂停
	 */
	private boolean chechPackageSize(){
		boolean checkResult = false;
		
		final UpdateInfo updateInfo = mDownloadTaskInfo.getUpdateBean();
		
		// With no update info, or a flag saying sizes need no check, the sizes already stored are
		// used and the check passes.
		if(updateInfo == null || updateInfo.isNoNeedToCheckPackageSize()){
			Log.i(TAG, "chechPackageSize noNeedToCheckPackageSize");
			checkResult = true;
		} else {
			Log.i(TAG, "chechPackageSize hasGotSize=" + updateInfo.hasGotSize() 
					+ "/name=" + updateInfo.getCarName());
			if(!updateInfo.hasGotSize()){
				// Blocks while the sizes are fetched; the callback lets the fetch stop early once
				// pause is requested.
				UpdateTool.getUpdateSizes(updateInfo, new UpdateTool.UpdateCallBack() {
					
					@Override
					public void call_back1(boolean isGot) {
						
					}
					
					@Override
					public boolean isPauseRequested() {
						return exitFlag;
					}
				});
			}
			
			// Sizes still missing without a pause means the fetch failed, reported with an empty
			// error code; missing sizes after a pause skip the copy loop and reach the pause
			// branch.
			if(!updateInfo.hasGotSize() && !exitFlag){
				Log.i(TAG, "chechPackageSize  ERROR_NETWORK");
				mDownloadTaskListener.onDownloadFailed(mDownloadTaskInfo.getTaskID(), "");
			} else {
				// Copying each fetched size also re-sums the task total used for percentages.
				for (int i = 0; i < mDownloadTaskInfo.getUrls().size() && !exitFlag; i++){
					mDownloadTaskInfo.setItemUrlSize(i, updateInfo.getItemSize(i));
				}

				if(exitFlag){
					Log.i(TAG, "chechPackageSize onDownloadPause");
					mDownloadTaskListener.onDownloadPause(mDownloadTaskInfo.getTaskID());
				} else {
					checkResult = true; //检查完毕
				}
			}
		}
		
		return checkResult;
	}

	public boolean Do() {		

		if(!chechPackageSize()){
			// The listener has already been told of the failure or pause, so the task is over.
			return true; //包的大小检查失败或已暂停
		}
		Log.i(TAG, "Do start");

		UpdateInfo updateInfo = mDownloadTaskInfo.getUpdateBean();
		
		long localFileSize = SmartUpdatePolicy.getInstance().checkDownloadedSize(mDownloadTaskInfo);
		int policy = SmartUpdatePolicy.getInstance().checkDownloadPolicy(mDownloadTaskInfo, localFileSize);
		
		// The wait policy shows a low-space toast on the main thread and is the only path
		// returning false; no listener callback is made for it.
		if (policy == SmartUpdatePolicy.POLICY_WAIT) {
			Log.w("SmartUpdatePolicy", "free space is small,task "
					+ mDownloadTaskInfo.getTaskID() + " should waiting...");
			AppUtils.runOnMainThread(new Runnable() {		
				@Override
				public void run() {	
					//提示可用空间不足
					ToastManager.getInstance().showLongToast(AppUtils.getStringById(R.string.no_sdcard_space));	
				}
			});
			
			return false;
		} else if(policy == SmartUpdatePolicy.POLICY_FAIL){
			Log.w("SmartUpdatePolicy", "task " + mDownloadTaskInfo.getTaskID() + "  POLICY_FAIL...");
			mDownloadTaskListener.onDownloadFailed(mDownloadTaskInfo.getTaskID(), "POLICY_FAIL");
			return true;
		}
		
		// The per-thread index is taken only after the early returns, so every path that takes it
		// also reaches the release at the end.
		int threadDownloadIndex = HttpDownloader.obtainDownloadIndex(Thread.currentThread().getId());
		// Reports the stored progress before any bytes arrive, so a resumed task starts from its
		// earlier value.
		mDownloadTaskListener.onDownloadProgressChange(mDownloadTaskInfo.getTaskID(),
				mDownloadTaskInfo.getProgress());
		while (downloadUrlIndex < mDownloadTaskInfo.getUrls()
				.size() && !exitFlag) {
			// Creating and clearing the downloader share pause's lock, so pause either stops the
			// live downloader or finds null and relies on exitFlag.
			synchronized (this) {
				httpDownloader = new HttpDownloader(
						mDownloadTaskInfo.getTaskID(),
						mDownloadTaskInfo.getUrls().get(downloadUrlIndex),
						mDownloadTaskInfo.getLocPath().get(downloadUrlIndex),
						mDownloadTaskInfo.getUrlSize().get(downloadUrlIndex),
						this);
			}
			httpDownloader.setDownloadIndex(threadDownloadIndex);
			// Set before any progress event arrives, because setCurItemProgress counts the items
			// below this index as complete.
			mDownloadTaskInfo.setCurDownloadItem(downloadUrlIndex);
			lastItemProgress = 0;
			Log.i(TAG, "Do  正在下载 strTaskID=" + mDownloadTaskInfo.getTaskID()
					+ " locPath="
					+ mDownloadTaskInfo.getLocPath().get(downloadUrlIndex)
					+ " urlSize="
					+ mDownloadTaskInfo.getUrlSize().get(downloadUrlIndex));
			boolean isDownloaded = httpDownloader.Download();
			synchronized (this) {
				httpDownloader = null;
			}
			mDownloadTaskInfo.setCurrentDownloadResult(isDownloaded);
			// Only a successful, unpaused item advances; otherwise the loop ends with the index
			// left on that item.
			if (isDownloaded && !exitFlag) {
				downloadUrlIndex++;
			} else {
				break;
			}
		}
		// Finishing needs the last item's success and a total of exactly 100; success waits five
		// seconds before the done policy and the callback.
		if (mDownloadTaskInfo.isFinish()) // 下载完毕
		{
			Log.i(TAG, "onDownloadSuccessed strTaskID=" + mDownloadTaskInfo.getTaskID() + " name=" + (updateInfo == null ? null : updateInfo.getCarName()));			
			
			UpdateTool.SleepThread(5000);
			
			SmartUpdatePolicy.getInstance().doDownloadDonePolicy(mDownloadTaskInfo.getTaskID());
			
			mDownloadTaskListener.onDownloadSuccessed(mDownloadTaskInfo.getTaskID());
		} else if(exitFlag || Thread.currentThread().isInterrupted()){
			Log.i(TAG, "onDownloadPause strTaskID=" + mDownloadTaskInfo.getTaskID() + " name=" + (updateInfo == null ? null : updateInfo.getCarName()));
			
			SmartUpdatePolicy.getInstance().doDownloadPausePolicy(mDownloadTaskInfo);
			
			mDownloadTaskListener.onDownloadPause(mDownloadTaskInfo.getTaskID());
		} else {
			SmartUpdatePolicy.getInstance().doDownloadFailPolicy(mDownloadTaskInfo);
			
			// 下载失败
			mDownloadTaskListener.onDownloadFailed(mDownloadTaskInfo.getTaskID(), null);
		}
		HttpDownloader.releaseDownloadIndex(Thread.currentThread().getId());
		
		return true;		
	}
	
	@Override
	public void onDownloadWait(String strTaskID) {					
	}

	@Override
	public void onDownloadPauseWait(String strTaskID) {
	}

	@Override
	public void onDownloadSpeed(String strTaskID, int downLoadSpeed) {
		mDownloadTaskListener.onDownloadSpeed(strTaskID, downLoadSpeed);
	}
	
	@Override
	public void onDownloadFailed(String strTaskID, String strErrCode) {
		mDownloadTaskListener.onDownloadFailed(strTaskID, strErrCode);
	}

	/**
	 * A single item's success only fills that item to 100 percent; the task's own success is
	 * reported by Do after the last item.
	 */
	@Override
	public void onDownloadSuccessed(String strTaskID) {		
		mDownloadTaskInfo.setCurItemProgress(100);
		mDownloadTaskListener.onDownloadProgressChange(strTaskID,
				mDownloadTaskInfo.getProgress());
	}

	@Override
	public void onDownloadPause(String strTaskID) {
		mDownloadTaskListener.onDownloadPause(strTaskID);
	}

	@Override
	public void onDownloadProgressChange(String strTaskID, int curItemprogress) {
		// Equal values pass, so a repeated 100 is still forwarded; after 40, a report of 35 is
		// ignored.
		if (curItemprogress >= lastItemProgress) {
			lastItemProgress = curItemprogress;
			mDownloadTaskInfo.setCurItemProgress(curItemprogress);
			mDownloadTaskListener.onDownloadProgressChange(strTaskID,
					mDownloadTaskInfo.getProgress());
		}
	}

	@Override
	public void onDownloadSoftUsing() {
		mDownloadTaskListener.onDownloadSoftUsing();
	}

	@Override
	public void onDownloadFileSize(String url, long downloadFileSize) {
		Log.i(TAG, "onDownloadFileSize url=" + url + " downloadFileSize=" + downloadFileSize
				+ " downloadUrlIndex=" + downloadUrlIndex);
		// The length reported by the server replaces the current item's size, which changes the
		// total and so the percentages of later reports.
		mDownloadTaskInfo.setItemUrlSize(downloadUrlIndex, downloadFileSize);
	}
	
	/**
	 * Shares the lock with the blocks in Do that set and clear httpDownloader.
	 */
	public synchronized void pause(){
		exitFlag = true;

		if(httpDownloader != null){
			httpDownloader.stopDownload();
		}
	}
}
