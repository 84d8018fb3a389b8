/*
 * Downloads one URL to a local file on a pool thread and resumes from the bytes already on disk.
 * start() queues a DownloadThread and stop() cancels it. The worker locks the outer instance, so a
 * replaced worker finishes before the next one runs. The worker gets the size with a HEAD request
 * when none is known, asks for the missing byte range, appends each read to the file, and reports
 * start, size, progress, pause, success or failure to the listener. Exceptions during an attempt
 * are retried up to maxRetries times, while size or write mismatches fail at once.
 */
package com.zalrivo.mobvdt200.remote.download2;

import com.zalrivo.common.util.NumberUtils;
import com.zalrivo.common.util.log.Logger;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ThreadPoolExecutor;

public class HttpDownloader
{
    private static String TAG = "HttpDownloader";
    private String taskUrl;
    private String downloadUrl;


    private ThreadPoolExecutor executor;
    private DownloadThread worker;
    private DownloadListener2 listener;
    /**
     * Attempts used by the current worker. cancel() and every final outcome set it to maxRetries,
     * and that is what ends the worker's loop.
     */
    private int retryCount = 0;


    private int maxRetries = 3;
    /**
     * Set from file.length() at the start of each attempt, so the file on disk, not this field,
     * decides where a resume begins.
     */
    private long downloadedSize =   0;
    private  long totalSize;
    private String localPath = null;

    /**
     * Shared stop request: stop() sets it from the caller's thread while the worker polls it
     * between reads. start() clears it before queueing a new worker, so an old worker still
     * winding down also checks its own cancelled flag.
     */
    private volatile  boolean     exitFlag;
    /**
     * 1 MiB read buffer, allocated on first use and dropped in the finally block after each
     * attempt.
     */
    private byte[] buffer;


    // 0 idle, 1 downloading, 2 paused, 3 succeeded, 4 failed
    private int state = 0;

    public HttpDownloader(ThreadPoolExecutor executor, String taskUrl, String downloadUrl, String localPath, Long fileSize, DownloadListener2 listener) {
        this.executor = executor;
        this.taskUrl = taskUrl;
        this.listener = listener;

        this.localPath = localPath;
        this.downloadUrl = downloadUrl;

        // fileSize is unboxed here, so a null size throws. A size below 1 makes the worker ask
        // the server for it first.
        totalSize  = fileSize;
        state = 0;
    }

    /**
     * Queues a fresh worker only when none is held. A call while downloading starts nothing and
     * instead replays the size and started callbacks; with a worker held in any other state the
     * call does nothing.
     */
    public void start() {
        if (worker == null) {
            retryCount = 0;
            exitFlag = false;
            worker = new DownloadThread();
            executor.execute(worker);
            Logger.debug(TAG, "download: url: " + taskUrl + "  new start");
        } else if (isRunning()) {
            listener.onDownloadFileSize(taskUrl,downloadUrl,totalSize);
            listener.onDownloadStarted(taskUrl);
            Logger.debug(TAG, "download:  url : " + taskUrl + " has Running");
        }
    }

    /**
     * Cancels the held worker and forgets it, so a later start() can queue a new one.
     */
    public void stop() {
        Logger.debug(TAG, "stop:  url : " +taskUrl +" downloadState=" + state);
        if (worker != null) {

            // A worker that has not begun returns without any callback, and a paused one has
            // already reported, so the pause is reported here. A running worker reports it itself
            // when its read loop sees the flags.
            if(state == 0) {
                listener.onDownloadPaused(taskUrl);
                Logger.debug(TAG, "stop:  url : " +taskUrl + " has not Running , --->onDownloadPaused()");
            }
            else if(isPaused())
            {
                listener.onDownloadPaused(taskUrl);
                Logger.debug(TAG, "stop:  url : " +taskUrl +  " has Paused , --->onDownloadPaused()");
            }
            exitFlag = true;
            worker.cancel();

            // Takes a worker that is still queued out of the pool; one that is already running is
            // not affected and ends through its flags instead.
            executor.remove(worker);
            worker = null;
        }
    }

    public boolean isPaused()
    {
        return 2 == state;
    }
    public boolean isRunning()
    {
        return 1 == state;
    }

    /**
     * The executor runs it as a Runnable, and it is never started as a thread of its own here. Its
     * fields hold the resources of the current attempt so the finally block can release them.
     */
    class DownloadThread extends Thread
    {
        private URL url;
        private HttpURLConnection connection;
        private RandomAccessFile file;
        private InputStream input;
        /**
         * Per-worker stop flag. Unlike exitFlag, nothing resets it, so a cancelled worker stays
         * cancelled even after a new worker has been queued.
         */
        private volatile boolean cancelled;
        /**
         * Setting retryCount to maxRetries ends the retry loop after the current attempt.
         */
        public void cancel()
        {
            exitFlag =  true;
            cancelled = true;
            retryCount = maxRetries;
        }

        @Override
        public void run()
        {
            // A stopped worker may still be winding down. This one begins only after it has ended.
            synchronized (HttpDownloader.this) {
            // A worker cancelled while still queued ends here without any callback, which is why
            // stop() reports the pause itself in that case.
            if (cancelled) {
                return;
            }
            retryCount = 0;
            exitFlag = false;
            while(retryCount < maxRetries)
            {
                state = 1;
                listener.onDownloadStarted(taskUrl);
                // The local data already covers the full size, so success is reported without a
                // request. Example: totalSize 1000 and downloadedSize 1000 left by an earlier
                // attempt.
                if (downloadedSize >= totalSize && totalSize > 0) {
                    state = 3;
                    listener.onDownloadProgressChange(taskUrl, totalSize);
                    listener.onDownloadSuccessed(taskUrl);
                    retryCount = maxRetries;
                    // The reference is cleared only if it still points here, so a worker that
                    // stop() and start() have already replaced does not drop its successor.
                    if (worker == this) {
                        worker = null;
                    }
                    break;
                }

                try {

                    url = new URL(downloadUrl);

                    if(totalSize <1) {
                        // TotalSize不对的话，访问服务器获取准确的大小
                        HttpURLConnection urlSizeConnection = null;
                        try {
                            urlSizeConnection = (HttpURLConnection) url.openConnection();
                            // HEAD returns only the headers. Identity encoding keeps
                            // Content-Length the size of the file rather than the size of a
                            // compressed body.
                            urlSizeConnection.setRequestMethod("HEAD");
                            urlSizeConnection.setConnectTimeout(5000);
                            urlSizeConnection.setReadTimeout(8000);
                            urlSizeConnection.setRequestProperty("Connection", "Close");
                            urlSizeConnection.setRequestProperty("Accept-Encoding", "identity");
                            int code = urlSizeConnection.getResponseCode();
                            if (HttpURLConnection.HTTP_OK == code) {
                                // getContentLength() returns -1 when the header is absent or
                                // larger than an int, so in that case the raw header is parsed as
                                // a long, with 0 for a bad value.
                                totalSize = urlSizeConnection.getContentLength();
                                if(totalSize <0) {
                                    String val = urlSizeConnection.getHeaderField("Content-Length");
                                    if(null != val && !val.isEmpty()) {
                                        totalSize = NumberUtils.parseLong(val,0L);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (urlSizeConnection != null) {
                                urlSizeConnection.disconnect();
                            }
                        }
                        // Without a usable size there can be no range or completion check, so the
                        // worker fails at once and does not retry.
                        if(totalSize <1) {
                            Logger.debug(TAG, "fetch url size failed! " + downloadUrl);
                            state = 4;
                            listener.onDownloadFailed(taskUrl, downloadUrl);
                            return;
                        }else
                        {
                            Logger.debug(TAG, "fetch url size success! " + downloadUrl +" : " + totalSize);
                            listener.onDownloadFileSize(taskUrl, downloadUrl, totalSize);
                        }
                    }

                    if(null != localPath) {
                        //Create missing folders
                        String strFolder = localPath.substring(0,   localPath.lastIndexOf("/"));
                        File f = new File(strFolder);
                        if (!f.exists()) {
                            f.mkdirs();
                        }
                    }

                    // Mode "rw" creates the file if it is missing, and seeking to its end makes
                    // each write append.
                    file = new RandomAccessFile(localPath, "rw");
                    // Bytes already on disk are not requested again. For example, a 300-byte local
                    // file with totalSize 1000 sends "bytes=300-1000".
                    downloadedSize = file.length();
                    file.seek(downloadedSize);


                    if (file == null) {
                        Logger.error(TAG, "Create local random file failed! " + localPath);
                        state = 4;
                        listener.onDownloadFailed(taskUrl, downloadUrl);
                    }
                	connection = (HttpURLConnection) url.openConnection();
                	// Connecting times out after 8 s and each read after 10 s; a timeout throws
                	// into the retry handling below.
                	connection.setConnectTimeout(8 * 1000);
                	connection.setReadTimeout(10 * 1000);



                	connection.setRequestProperty("Range", "bytes=" + downloadedSize + "-" + totalSize);
                	connection.setRequestProperty("Connection", "Keep-Alive");

                	// A server that ignores the range sends the whole file, so the local copy restarts from zero.
                	if (downloadedSize > 0 && connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                	    downloadedSize = 0;
                	    file.setLength(0);
                	}

                		input = connection.getInputStream();
                        if (null == buffer) {
                            buffer = new byte[1024*1024];
                        }

                        boolean isError = false;
                		// The flags are checked only between reads, so a stop can wait for one
                		// blocked read to return.
                		while(!exitFlag && !cancelled) {
                		    int curRead = input.read(buffer);
                		    if(curRead > 0)
                            {

                                // Rejects a read that would pass the expected size and fails
                                // without retry. Example: 950 bytes held, totalSize 1000 and 100
                                // bytes read gives 1050.
                                if(downloadedSize + curRead  >  totalSize){
                                    //大小超了 , 有可能文件损坏
                                    Logger.debug(TAG, "FileSize overflow->" + localPath);
                                    Logger.debug(TAG, "Total size" + totalSize +",curSize:"+downloadedSize+",read offset:"+curRead);
                                    state = 4;
                                    listener.onDownloadFailed(taskUrl, downloadUrl);
                                    isError = true;
                                    break;
                                }
                                file.write(buffer, 0, curRead);

                                // Checks that the file grew by exactly the bytes just written; a
                                // mismatch fails without retry.
                                long  lCurPos = file.length();
                                long  lRealRead = lCurPos - downloadedSize;
                                if(lRealRead != curRead)
                                {
                                    Logger.debug(TAG, "write " + curRead + " bytes,but only " +lRealRead + " bytes OK!" );
                                    state = 4;
                                    listener.onDownloadFailed(taskUrl, downloadUrl);
                                    isError = true;
                                    break;

                                }
                                downloadedSize += lRealRead;
                                // Progress carries the cumulative byte count, not the size of the
                                // chunk.
                                listener.onDownloadProgressChange(taskUrl, downloadedSize);
                            }
                            else
                            {
                                // End of stream.
                                break;
                            }
                        }

                		// Errors found in the loop have already been reported, so here the loop
                		// only has to end.
                		if(isError)
                        {
                            retryCount = maxRetries;

                        }else
                        {
                            Logger.debug(TAG, "HttpDownloader : url = " + taskUrl + "exitFlag=" + exitFlag+"  state="+state);
                            // A stop takes precedence over the byte count. Otherwise an ended
                            // stream counts as success only when exactly totalSize bytes are held,
                            // and a shorter one is a failure.
                            if (exitFlag || cancelled) {
                                state = 2;
                                Logger.debug(TAG, "HttpDownloader : url = " + taskUrl + "Paused");
                                listener.onDownloadPaused(taskUrl);
                            } else if (downloadedSize == totalSize) {
                                state = 3;
                                listener.onDownloadSuccessed(taskUrl);
                            } else {
                                state = 4;
                                listener.onDownloadFailed(taskUrl, downloadUrl);
                            }
                            if (worker == this) {
                                worker = null;
                            }
                            retryCount = maxRetries;
                            exitFlag  = false;
                        }
                    
                } catch (Exception e) {
                	// Exceptions while downloading are retried: the loop runs again, reads the
                	// local length again and resumes from there. With maxRetries 3, failure is
                	// reported on the third exception. If state has already moved off 1, the loop
                	// just ends.
                	if (state == 1) {
                		retryCount ++;
                		if (retryCount >= maxRetries) {
                			if (worker == this) {
                			    executor.remove(worker);
                			    worker = null;
                			}
                            exitFlag  = false;
                            state = 4;
                			listener.onDownloadFailed(taskUrl, downloadUrl);
                		}
                	} else {
                		retryCount = maxRetries;
                	}
                    e.printStackTrace();
                }finally {

                    // Each resource is released in its own try, so a failure closing one does not
                    // skip the rest.
                    try {
                        if (null != connection) {
                            connection.disconnect();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        if(null != input)
                        {
                            input.close();
                        }
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                	
                	try {
                        if(null != file)
                        {
                            file.close();
                        }
                		
                	}catch (Exception e)
                	{
                  		e.printStackTrace();
                	}
                	
                	try {
                		if(null != file) 
                		{
                			file.close();
                		}
                		               	
                	}catch (Exception e)
                	{
                   		e.printStackTrace();
                	}

                    buffer = null;

                }
            }
            }
        }
    }
}
