/*
 * Prepares the DiagApScan tree under the app data path from the APK assets and reports progress
 * through a listener. runCheck is the entry point. On the first run in a process it copies the
 * whole DiagApScan asset tree when the stored init flag is false or the folder is missing.
 * Otherwise it repairs the existing copy: it re-copies missing top-level folders, recreates region
 * subfolders, restores missing init.xml files, and refreshes PubTab and VIN2VEHICLE when their
 * asset VERSION is newer. It then creates the AppData folders, starts services and sets the static
 * hasChecked flag, so later calls only fire onCheckEnd.
 */
package com.zalrivo.mobvdt200.threadcase;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zalrivo.common.util.FileUtils;
import com.zalrivo.common.util.PreferencesHelper;
import com.zalrivo.common.util.StreamUtils;
import com.zalrivo.common.util.VersionUtil;
import com.zalrivo.mobvdt200.MobVdtApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Check or init scan asset files.
 */
public class ScanDataChecker {
    /**
     * Static and shared by the whole process; it is set only after a full check reaches its end,
     * so a check that throws midway leaves it false and the next runCheck repeats the work.
     */
    private static boolean hasChecked = false;

    /**
     * Resolves to the same folder that runCheck builds from basePath, since basePath also starts
     * from MobVdtApplication.dataPath.
     */
    public static final String appScanDir = MobVdtApplication.dataPath + "/DiagApScan";

    public static final String vehicleDir = appScanDir + "/Vehicle/";
    public static final String serviceDir = appScanDir + "/service/";
    public static final String vinDir = appScanDir + "/VIN2VEHICLE/";

    public static final String appDataDir = appScanDir + "/AppData/";
    public static final String tagDir = appDataDir + "Tag/";
    public static final String logDir = appDataDir + "Log/";
    public static final String downloadDir = appDataDir + "Download/";
    public static final String dbDebugDir = appDataDir + "DatabaseDebug/";

    /**
     * ensureBaseDirs does not create libDebugDir or dataDir; the Data folder comes from the asset
     * copy or from checkAssetDirs.
     */
    public static final String libDebugDir = appDataDir + "libDebug/";
    public static final String dataDir = appScanDir + "/Data/";

    /**
     * Both callbacks run on the thread that calls runCheck; onCheckStart fires only when a real
     * check begins, while onCheckEnd fires on every call.
     */
    public interface CheckListener{
        void onCheckStart();
        void onCheckEnd();
    }

    private static ScanDataChecker instance;
    private Context context;
    private CheckListener listener;
    private String basePath = MobVdtApplication.dataPath;

    //构造私有化
    private ScanDataChecker(Context context, CheckListener listener){
        this.context = context;
        this.listener = listener;
    }

    /**
     * Lazily creates one shared checker; the context and listener from the first call are kept, so
     * a listener passed by a later caller is never notified.
     */
    public static synchronized ScanDataChecker getInstance(Context context, CheckListener listener){
        if(instance == null){
            instance = new ScanDataChecker(context, listener);
        }
        return instance;
    }


    /**
     * Check scan asset
     */
    public void runCheck() {
        Log.i("CheckScanData","mHasChecked=" + hasChecked);
        // Once a check has completed in this process the work is skipped, but the stored listener
        // still gets onCheckEnd.
        if(hasChecked){
            if(listener != null){
                listener.onCheckEnd();
            }
        }
        else{
            if(listener != null){
                listener.onCheckStart();
            }
            AppInitializer.getInstance().logThreadStart();

            boolean result = false;
            File file = new File(basePath + "/DiagApScan/");
            // A missing DiagApScan folder forces the stored flag to false, so the full copy below
            // runs even when an earlier run had set the flag.
            if(!file.exists()){
                PreferencesHelper.getInstance().putBoolean("sp_key_scan_init_flag", false);
            }

            result = PreferencesHelper.getInstance().getBoolean("sp_key_scan_init_flag");
            Log.d("CheckScanData","DiagApScan init result:" + result);

            // Example: flag true and folder present leads to repair; flag false, whether stored or
            // just reset above, leads to a full copy.
            if(result && file.exists()){
                checkAssetDirs();
                copyDefaultAssets();
            }
            else{
                Log.d("CheckScanData","start to init scan data file");
                // Because assetDir is non-empty here, failures inside subfolders are ignored; the
                // result, saved as the init flag, turns false only when listing DiagApScan or
                // copying a file directly in it fails, and a false flag makes the next process
                // start repeat the full copy.
                result = copyAssetDir("DiagApScan", basePath + "/DiagApScan/");

                Log.d("CheckScanData","scan init result is " + result);
                PreferencesHelper.getInstance().putBoolean("sp_key_scan_init_flag", result);
            }

            // Runs on both paths, so the AppData folders exist before services start.
            ensureBaseDirs();

            AppInitializer.getInstance().startServices();

            // Set before onCheckEnd so a listener that calls isChecked sees true.
            hasChecked = true;
            if(listener != null){
                listener.onCheckEnd();
            }
        }
    }

    /**
     * Each mkdirs also creates missing parents; existing folders are left alone, and the mkdirs
     * results are not checked.
     */
    private void ensureBaseDirs() {
        File baseFile;

        baseFile = new File(appDataDir);
        if (!baseFile.exists()) {
            baseFile.mkdirs(); // 递归创建
        }

        baseFile = new File(tagDir);
        if (!baseFile.exists()) {
            baseFile.mkdirs(); // 递归创建
        }

        baseFile = new File(logDir);
        if (!baseFile.exists()) {
            baseFile.mkdirs(); // 递归创建
        }

        baseFile = new File(downloadDir);
        if (!baseFile.exists()) {
            baseFile.mkdirs(); // 递归创建
        }

        baseFile = new File(dbDebugDir);
        if (!baseFile.exists()) {
            baseFile.mkdirs(); // 递归创建
        }
    }

    /**
     * 缺失的扫描数据目录从assets中重新拷贝，并确保子目录和init.xml存在
     */
    public void checkAssetDirs() {
        // A missing top-level folder is copied whole, while an existing one is left as it is even
        // if some of its files are gone; an empty basePath makes the whole method do nothing.
        if(!TextUtils.isEmpty(basePath)){
            String singleAssetDir;

            // These locals shadow the static constants of the same names but resolve to the same
            // paths; PubTab has no constant.
            String vehicleDir = basePath + "/DiagApScan/Vehicle/";
            String serviceDir = basePath + "/DiagApScan/service/";
            String pubTabDir = basePath + "/DiagApScan/PubTab/";
            String vin2VehicleDir = basePath + "/DiagApScan/VIN2VEHICLE/";
            String scanDataDir = basePath + "/DiagApScan/Data/";

            File file;

            file = new File(vehicleDir);
            if(!file.exists()) {
                singleAssetDir = "DiagApScan/Vehicle";
                copyAssetDir(singleAssetDir,vehicleDir);
            }

            file = new File(serviceDir);
            if(!file.exists()) {
                singleAssetDir = "DiagApScan/service";
                copyAssetDir(singleAssetDir,serviceDir);
            }

            file = new File(pubTabDir);
            if(!file.exists()) {
                singleAssetDir = "DiagApScan/PubTab";
                copyAssetDir(singleAssetDir,pubTabDir);
            }

            file = new File(vin2VehicleDir);
            if(!file.exists()) {
                singleAssetDir = "DiagApScan/VIN2VEHICLE";
                copyAssetDir(singleAssetDir,vin2VehicleDir);
            }

            file = new File(scanDataDir);
            if(!file.exists()) {
                singleAssetDir = "DiagApScan/Data";
                copyAssetDir(singleAssetDir,scanDataDir);
            }

            // Order matters: copyAssetFile relies on createNewFile, which needs the parent folder,
            // so the region folders must exist before the init.xml files are written.
            ensureSubDirs();   //确保子目录存在;
            copyInitXmlFiles(); //确保  init.xml 存在

        }
    }

    /**
     * Mirrors an asset folder into dir recursively and returns whether it succeeded. Entries are
     * sorted by name alone: anything containing a dot or named VERSION is copied as a file, and
     * anything else is treated as a folder and recursed into. Existing files are deleted and
     * rewritten, local files absent from the assets are kept, and the loop continues past a failed
     * entry.
     */
    private boolean copyAssetDir(String assetDir, String dir) {
        boolean result = true;
        File file;

        String[] fileNames = null;
        try {
            // AssetManager.list returns names relative to assetDir; an empty assetDir lists the
            // asset root.
            fileNames = context.getResources().getAssets().list(assetDir);
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        }

        file = new File(dir);
        if(!file.exists()){
            file.mkdirs();
        }

        InputStream stream = null;
        FileOutputStream fos = null;
        File outFile;
        for(int index = 0; index < fileNames.length; ++index){
            try {
                // 文件
                String name = fileNames[index];
                // Example: init.xml and VERSION are copied as files into dir, while Asia is copied
                // recursively into dir + "Asia/".
                if (name.contains(".") || name.equals("VERSION")) {
                    outFile = new File(file,name);
                    if (outFile.exists())
                    {
                        outFile.delete();
                    }

                    // The empty-path branch avoids building an asset path that starts with a
                    // slash.
                    if(assetDir.length() != 0)
                        stream = context.getAssets().open(assetDir + "/" + name);
                    else
                        stream = context.getAssets().open(name);

                    fos = new FileOutputStream(outFile);
                    byte[] buffer = new byte[1024];
                    int byteCount = 0;
                    // read returns -1 at end of stream; the loop also stops on a zero-length read.
                    while ((byteCount = stream.read(buffer)) > 0){
                        fos.write(buffer, 0 , byteCount);
                    }

                    stream.close();
                    fos.close();
                }
                // 文件夹
                else {
                    // 只有根目录的拷贝结果会影响返回值
                    boolean subResult;
                    // Only a top-level call with an empty assetDir lets a subfolder failure change
                    // the result; at any deeper level the recursive result is dropped and counted
                    // as success.
                    if(assetDir.length() == 0)
                        subResult = copyAssetDir(name, dir + name + "/");
                    else {
                        copyAssetDir(assetDir + "/" + name, dir + name + "/");
                        subResult = true;
                    }
                    if (!subResult)
                        result = false;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                result = false;
            } catch (IOException e) {
                e.printStackTrace();
                result = false;
            }finally {
                // Covers the case where opening, reading or writing threw before the explicit
                // closes above.
                StreamUtils.closeQuietly(stream);
                StreamUtils.closeQuietly(fos);
            }
        }

        Log.d("CheckScanData", "copyasset " + "result=" + result + ";assetDir=" + assetDir + ";dir="+ dir);
        return result;
    }

    /**
     * Copies one asset file to dest, creating dest first; errors are logged and swallowed, so
     * callers cannot tell whether the copy happened. The parent folder of dest must already exist
     * for createNewFile to succeed.
     */
    private void copyAssetFile(String assetFile, String dest)
    {

        InputStream stream = null;
        OutputStream fos = null;
        File destFile;
        try {
            destFile = new File(dest);
            if (!destFile.exists()) {
                boolean result = destFile.createNewFile();

                if (!result) {
                    Log.w("CheckScanData", "destFile create failed = " + dest);
                    assert(false);
                }
            }

            stream = context.getResources().getAssets().open(assetFile);
            fos = new FileOutputStream(destFile);
            byte[] buffer = new byte[2048];
            int length;

            while ((length = stream.read(buffer)) > 0) {
                fos.write(buffer, 0, length);
            }
            stream.close();
            fos.close();
        }catch (IOException e){
            e.printStackTrace();
            Log.w("CheckScanData", "toReadAssets failed = " + dest);
        }
        finally {
            StreamUtils.closeQuietly(stream);
            StreamUtils.closeQuietly(fos);
        }
    }

    /**
     * Returns the text after the first colon on the first line containing "version" in any case,
     * untrimmed. Example: "Version:1.0:3" gives "1.0", and "Version : 2" gives " 2". It returns
     * null for a null stream, no matching line, a matching line without a colon, or a read error.
     * A non-null stream is closed in every case.
     */
    public static String readVersion(InputStream in) {
        String version = null;
        BufferedReader br = null;
        InputStreamReader isr = null;
        if (in != null) {
            try {
                isr = new InputStreamReader(in);
                br = new BufferedReader(isr);
                String line;
                while ((line=br.readLine()) != null) {
                    if (line.trim().toLowerCase().contains("version")) {
                        String[] strings = line.split(":");
                        if (null != strings && strings.length >= 2) {
                            version = strings[1];
                        }
                        // Stops at the first matching line even when it yields no value, so later
                        // lines are never read.
                        break;
                    }
                }
                br.close();
                isr.close();
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            finally{
                StreamUtils.closeQuietly(in);
                StreamUtils.closeQuietly(br);
                StreamUtils.closeQuietly(isr);
            }
        }
        return version;
    }

    /**
     * Refreshes an asset folder on storage when VersionUtil.compareVersion rates the asset VERSION
     * above the local one. With no readable asset version nothing happens; with an asset version
     * but no local one, the folder is refreshed. Any exception, such as a missing asset VERSION,
     * is caught and skips the refresh.
     */
    private void checkVersion(String assetPath) {
        String path = basePath + File.separator + assetPath + File.separator;
        InputStream is = null;
        String assetVersion = null;
        String assetDir = assetPath + File.separator;
        try {
            is = context.getAssets().open(assetDir + "VERSION");
            assetVersion = readVersion(is);
            String localVersion = null;
            // The local file is read only when the asset has a version, so otherwise localVersion
            // stays null and the branch below decides on assetVersion alone.
            if (assetVersion != null) {
                File file = new File(path + "VERSION");
                if (file.exists() && file.isFile()) {
                    is = new FileInputStream(file);
                    localVersion = readVersion(is);
                }
            }
            // 前者有，后者无，无需比较，刷外置存储 后者无，前者有，也无需比较，刷外置存储 都有就比较
            boolean needRefresh;
            // An equal or older asset version, meaning a status of zero or less, leaves the local
            // folder as it is.
            if (localVersion != null) {
                int status = VersionUtil.compareVersion(assetVersion, localVersion);
                needRefresh = status > 0;
            } else {
                if (assetVersion == null) {
                    needRefresh = false;
                } else {
                    needRefresh = true;
                }
            }
            if (needRefresh) {
                refreshAssetDir(assetPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses mkdir, which needs the parent folder to exist, then copies the asset folder over the
     * local one without removing extra local files.
     */
    private void refreshAssetDir(String assetPath) {
        // 删除误为目录的VERSION，然后重新拷贝内部资源文件夹
        String dir = basePath + File.separator + assetPath + File.separator;

        File file = new File(dir);
        boolean result = false;
        if (!file.exists()) {
            result = file.mkdir();
        } else
            result = true;
        if (result) {
            File versionFile = new File(dir + "VERSION");
            // A directory named VERSION would block writing the VERSION file: File.delete does not
            // remove a non-empty directory, and FileOutputStream cannot open a directory.
            if (versionFile.exists() && versionFile.isDirectory()) {
                FileUtils.deleteRecursive(versionFile);
            }
            copyAssetDir(assetPath, dir);
        } else {
            assert false;
        }
    }

    /**
     * Only PubTab and VIN2VEHICLE are version-checked; Vehicle, service and Data are restored only
     * when missing.
     */
    private void copyExtraAssets(){
        checkVersion("DiagApScan/PubTab");
        checkVersion("DiagApScan/VIN2VEHICLE");
    }

    private void copyDefaultAssets() {
        copyExtraAssets();
    }

    /**
     * Only missing files are copied from the assets, so an existing init.xml is never overwritten.
     */
    private void copyInitXmlFiles()
    {
        String xmlRelativePath;

        String scanDataDir = basePath + "/DiagApScan";

        File file;

        ArrayList<String> xmlPaths = null;

        xmlPaths = new ArrayList<String>();

        xmlPaths.add("/Vehicle/init.xml");
        xmlPaths.add("/Vehicle/Asia/init.xml");
        xmlPaths.add("/Vehicle/Domestic/init.xml");
        xmlPaths.add("/Vehicle/Europe/init.xml");
        xmlPaths.add("/Vehicle/USA/init.xml");

        xmlPaths.add("/service/init.xml");
        xmlPaths.add("/service/Asia/init.xml");
        xmlPaths.add("/service/Domestic/init.xml");
        xmlPaths.add("/service/Europe/init.xml");
        xmlPaths.add("/service/USA/init.xml");

        if(xmlPaths != null && xmlPaths.size() > 0)
        {
            Iterator<String> iterator = xmlPaths.iterator();
            while (iterator.hasNext()) {
                xmlRelativePath = iterator.next();

                file = new File(scanDataDir + xmlRelativePath);
                if (!file.exists()) {
                    copyAssetFile("DiagApScan" + xmlRelativePath, scanDataDir + xmlRelativePath);
                }
            }
        }
    }

    /**
     * Recreates the four region folders under Vehicle and service if any are absent; it copies no
     * contents, and copyInitXmlFiles later restores only their init.xml.
     */
    private void ensureSubDirs()
    {
        String dirRelativePath;

        String scanDataDir = basePath + "/DiagApScan";

        File file;

        ArrayList<String> subDirs = null;

        subDirs = new ArrayList<String>();

        subDirs.add("/Vehicle/Asia/");
        subDirs.add("/Vehicle/Domestic/");
        subDirs.add("/Vehicle/Europe/");
        subDirs.add("/Vehicle/USA/");

        subDirs.add("/service/Asia/");
        subDirs.add("/service/Domestic/");
        subDirs.add("/service/Europe/");
        subDirs.add("/service/USA/");

        if(subDirs != null && subDirs.size() > 0)
        {
            Iterator<String> iterator = subDirs.iterator();
            while (iterator.hasNext()) {
                dirRelativePath = iterator.next();

                file = new File(scanDataDir + dirRelativePath);
                if (!file.exists()) {
                    Log.w("CheckScanData", " miss dir [ " + file.getAbsolutePath() + " ] ,ReCreate");

                    // mkdirs also creates Vehicle or service if they are absent, and returns false
                    // when the folder could not be made.
                    boolean result = file.mkdirs();

                    if(result == false)
                    {
                        Log.w("CheckScanData", "mkdirs failed = " + dirRelativePath);
                        assert(false);
                    }
                }
            }
        }
    }

    /**
     * Reports whether runCheck has finished in this process; it stays false while a first check is
     * still running.
     */
    public static boolean isChecked(){
        return hasChecked;
    }
}
