/*
 * Checks a downloaded file by comparing its MD5 with one published as JSON at md5Path. checkFile
 * fetches that JSON up to ten times, 100 ms apart, until a non-empty "md5" value arrives. It then
 * hashes the local file with FileMd5Util, compares the two digests ignoring case, and writes the
 * reply's "info" and "result" fields to download_md5_info.txt in the app data path. It returns
 * false when there is no reply or no digest.
 */
package com.zalrivo.mobvdt200.diagnose.net.download;

import android.text.TextUtils;

import com.zalrivo.common.util.FileUtils;
import com.zalrivo.mobvdt200.MobVdtApplication;
import com.zalrivo.mobvdt200.utils.FileMd5Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类用MD5值效验下载文件 1.从md5地址获取md5值 2.下载完成获取下载文件md5值 3.比较两个md5值比较后返回比较情况
 *
 */
public class MD5CheckUtil {
    /**
     * Address of the JSON reply holding the expected digest.
     */
    private String md5Path;
    private File file;
    private String curDownloadFileMd5;

    public MD5CheckUtil(String md5_Path, File file) {
        md5Path = md5_Path;
        this.file = file;
    }

    /**
     * 获取当前下载文件的md5
     **/
    private Map<String, String> getCurMD5() {
        HttpURLConnection conn = null;
        try {
            // Reads the whole body as UTF-8; any IOException, including the 30-second timeouts,
            // returns null.
            URL url = new URL(md5Path);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            byte[] bytes = IS2ByteArray(conn.getInputStream());
            String jsonString = new String(bytes, "UTF-8");
            return getMD5MapByJson(jsonString);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Malformed JSON yields an empty map, and a missing "md5" yields "". Either way checkFile's
     * empty check keeps it retrying.
     */
    private Map<String, String> getMD5MapByJson(String json) {
        Map<String, String> md5Map = new HashMap<String, String>();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
            md5Map.put("md5", jsonObject.optString("md5", ""));
            md5Map.put("info", jsonObject.optString("info"));
            md5Map.put("result", jsonObject.optString("result"));
            return md5Map;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return md5Map;
    }

    /**
     * 效验下载文件
     **/
    public boolean checkFile() {
        Map<String, String> md5Map = null;
        curDownloadFileMd5 = null;
        // The loop stops after ten tries, on a non-empty digest, or on interruption.
        // Thread.interrupted clears the flag, while the catch below restores it.
        int count = 10;
        while (count > 0 && TextUtils.isEmpty(curDownloadFileMd5)
                && !Thread.interrupted()) {
            count--;
            md5Map = getCurMD5();
            if (md5Map != null && md5Map.containsKey("md5")) {
                curDownloadFileMd5 = md5Map.get("md5");
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                break;
            }
        }

        // A null map means the last attempt got no reply at all.
        if (md5Map == null) {
            return false;
        }
        String info = md5Map.get("info");
        String result = md5Map.get("result");

        String downLoadFileMd5 = null;
        try {
            // If hashing throws, the local digest stays null and equalsIgnoreCase(null) returns
            // false.
            downLoadFileMd5 = FileMd5Util.hashFileStream(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(curDownloadFileMd5)) {
            return false;
        }
        boolean isSame = curDownloadFileMd5.equalsIgnoreCase(downLoadFileMd5);
        // The info and result are written only after a digest was obtained and compared.
        FileUtils.writeFile(MobVdtApplication.dataPath,
                "download_md5_info.txt", "info:" + info
                        + " result:" + result);
        return isSame;
    }

    /**
     * Collects the stream into memory 8 KB at a time until end of stream; it does not close the
     * stream.
     */
    public byte[] IS2ByteArray(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte buff[] = new byte[1024 * 8];
        int len;
        while ((len = in.read(buff)) != -1) {
            out.write(buff, 0, len);
        }
        return out.toByteArray();
    }
}
