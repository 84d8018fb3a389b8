/*
 * Helpers for the download flow: a file-name filter, a remote size probe over HTTP GET, a local
 * file length lookup, a single-character string splitter and the list of target folders for a
 * task's downloads. getRemoteFileSize is the only method that uses the private openConnection
 * helper. getDownloadDirs reads the application-wide data path and creates that folder when it is
 * missing.
 */
package com.zalrivo.mobvdt200.remote.download;

import com.zalrivo.common.util.NumberUtils;
import com.zalrivo.mobvdt200.MobVdtApplication;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class DownloadUtils {
    /**
     * Each entry is removed wherever it occurs in the name, and every other character is kept.
     */
    private static String[] ILLEGAL_FILE_CHARS = new String[] { "/", "\\", "*", "?", "<", ">", "\"", "|"};
    /**
     * A null name is returned as null; for example "a/b?c" becomes "abc".
     */
    public static String sanitizeFileName(String str){
        if (str != null) {
            for (String ch : ILLEGAL_FILE_CHARS) {
                if (str.contains(ch)) {
                    str = str.replace(ch, "");
                }
            }
        }
        return str;
    }

    /**
     * Returns null when the URL is malformed or opening fails, so callers must check for null. No
     * request is sent until a method such as getResponseCode is called.
     */
    private static HttpURLConnection openConnection(String urlString) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return connection;
    }

    /**
     * Connect timeout in milliseconds (25 s); the read timeout below is 0, which HttpURLConnection
     * treats as waiting without limit.
     */
    private static final int TIME_OUT = 25000;
    public static long getRemoteFileSize(String urlString) {
        long fileSize = -1;
        HttpURLConnection conn = openConnection(urlString);
        if (conn != null) {
            try {
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(TIME_OUT);
                conn.setReadTimeout(0);
                // Asks for an uncompressed body so the reported length matches the bytes that will
                // be stored.
                conn.setRequestProperty("Accept-Encoding", "identity");
                int responseCode = conn.getResponseCode();
                if (HttpURLConnection.HTTP_OK == responseCode) {
                    // getContentLength returns -1 when the length is unknown or does not fit in an
                    // int, so the header is read again as a long.
                    fileSize = conn.getContentLength();
                    if (fileSize < 0) {
                        String sizeStr = conn.getHeaderField("Content-Length");
                        if (sizeStr != null && !sizeStr.isEmpty()) {
                            fileSize = NumberUtils.parseLong(sizeStr, 0L);
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The connection is released even when the request throws.
                conn.disconnect();
            }
        }
        // -1 means no connection, a non-200 reply or an I/O error.
        return fileSize;
    }

    public static long getLocalFileSize(String path) {
        File file = new File(path);
        if (file.exists()) {
            return file.length();
        }
        // A missing file gives 0, the same as an empty file.
        return 0;
    }

    /**
     * Splits on every ch without leaving a trailing empty piece: "a,b," gives [a, b], "a,,b" gives
     * [a, "", b], ",a" gives ["", a] and "" gives an empty array; a null str throws.
     */
    public static String[] splitString(String str, char ch)
    {
        StringBuilder sb=new StringBuilder();
        ArrayList<String> list=new ArrayList<String>();
        char[] charArray=str.toCharArray();
        int len=charArray.length;
        for(int k=0;k<len;k++)
        {
            if(charArray[k]==ch)
            {
                list.add(sb.toString());
                sb.setLength(0);
            }else if(k==len-1){
                sb.append(charArray[k]);
                list.add(sb.toString());
                sb.setLength(0);
                break;
            }
            else{
                sb.append(charArray[k]);
            }

        }
        int size=list.size();
        String[] strArray=new String[size];
        for(int k=0;k<size;k++)
        {
            strArray[k]=list.get(k);
        }

        return strArray;

    }

    /**
     * Returns one entry per download URL, each the data path with exactly one trailing separator,
     * so the list lines up index by index with the URL list.
     */
    public static ArrayList<String> getDownloadDirs(MsuDownloadTask task) {
        String dataPath = MobVdtApplication.dataPath;
        File file=new File(dataPath);
        if(!file.exists()){
            file.mkdirs();
        }
        ArrayList<String> dirs = new ArrayList<String>();
        ArrayList<String> downloadUrls = task.getDownloadUrls();
        for (int i = 0; i < downloadUrls.size(); i++) {
            if (dataPath.endsWith(File.separator)) {
                dirs.add(dataPath);
            } else {
                dirs.add(dataPath + File.separator);
            }
        }

        return dirs;
    }


}
