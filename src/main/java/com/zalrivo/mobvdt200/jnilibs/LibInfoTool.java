/*
 * Loads the app's native libraries once, through a lazily created singleton, and records each
 * library's version string. loadLibrary() chooses one path. In a debuggable build whose debug
 * folder holds at least one .so file, each library is copied into <filesDir>/debug/ and loaded
 * from there, falling back to the packaged copy. Otherwise the packaged libraries are loaded by
 * name. It then passes the CPU architecture to DiagUtilsForJni and stores a summary in
 * currentLibVersions. The version getters query LibInfoForJni only while their cached value is
 * empty, and both load paths read each version only after the matching library is loaded.
 */
package com.zalrivo.mobvdt200.jnilibs;

import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.zalrivo.common.util.DeviceInfo;
import com.zalrivo.common.util.FileUtils;
import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.bean.LIBInfoBean;
import com.zalrivo.mobvdt200.jnilibs.libinfo.LibInfoForJni;
import com.zalrivo.mobvdt200.jnilibs.utils.DiagUtilsForJni;
import com.zalrivo.mobvdt200.threadcase.ScanDataChecker;
import com.zalrivo.mobvdt200.utils.AppUtils;
import com.zalrivo.mobvdt200.utils.CpuArchUtils;

import java.io.File;
import java.io.FilenameFilter;

public class LibInfoTool {
    /**
     * Stays empty until the first complete loadLibrary() run; it then holds text like "lib
     * versions: PubFunc[a],Comm[b],DiagDas[c],AutoVin[d]".
     */
    public static String currentLibVersions = "";
    private static final String TAG = "LibInfoTool";

    /**
     * Created on the first getInstance() call; the constructor reads the application context, so
     * AppUtils must already have a context by then.
     */
    private static LibInfoTool instance = null;

    /**
     * Set only at the end of a run; if any load throws first, it stays false and the next
     * loadLibrary() call runs the whole sequence again.
     */
    private boolean hasLoaded;//tag for loadLibrary()方法始终只能被执行一次.

    private LIBInfoBean mLibInfo = null;

    /**
     * Cached version strings, where empty means "not read yet"; a library that really reports an
     * empty version is queried again on every getter call.
     */
    private String libVer_PubFunc = "";
    private String libVer_Comm = "";
    private String libVer_DiagDas = "";
    private String libVer_AutoVin = "";

    //正式版和debug在运行时，使用的so文件路径
    private String mDefaultSoRunningPath;
    /**
     * Always <filesDir>/debug/ with a trailing slash, so copyAndloadSdCardLib can append a file
     * name directly.
     */
    private String mDebugSoRunningPath;
    private String stdVersion; //对外的版本
    private LibInfoTool(){
        stdVersion = DeviceInfo.getVersionName(AppUtils.getAppContext());
        Logger.log(TAG, "stdVersion = " + getStdVersion());

        String filesDirStr = AppUtils.getAppContext().getFilesDir().getPath();

        Logger.log(TAG, "getPackageName() = " + AppUtils.getAppContext().getPackageName());

        Logger.log(TAG, "getFilesDir = " + filesDirStr);

        mDefaultSoRunningPath = filesDirStr;
        mDebugSoRunningPath = mDefaultSoRunningPath + "/debug/";
    }



    public static LibInfoTool getInstance(){
        if(instance == null){
            instance = new LibInfoTool();
        }
        return instance;
    }

    //目前当前函数内容没有详细完成
    private synchronized void initLibInfo(){
        if(mLibInfo == null){
        }

        if(mLibInfo == null){

        }
    }


    /**
     * Returns hasLoaded, which is true after the first full run; later calls skip every step and
     * just return true.
     */
    public boolean loadLibrary(){
        if(!hasLoaded){
            if(canLoadDebugLib()){
                //可调试版本且debug文件夹下有库文件时优先加载，否则加载应用自带的库
                loadDebugLibs();
            }else if(canLoadUpdateLib()){
                //升级版库文件，不再加载默认库
            }else{//正常的默认路径来加载库文件
                loadDefaultLib();
            }
            // 设置导入库的CPU的架构位数信息
            String cpuType = CpuArchUtils.getCpuArch(AppUtils.getAppContext());
            Logger.log(TAG,"current cpu arch ="+cpuType);

            // Only the exact string "32" selects the 32-bit type; "64", null, empty and any other
            // value all keep the 64-bit default.
            int archType = DiagUtilsForJni.CPU_ARCH_TYPE_64;//默认64位系统
            if(!TextUtils.isEmpty(cpuType)){
                if(cpuType.equals("32")){
                    archType = DiagUtilsForJni.CPU_ARCH_TYPE_32;
                }else if(cpuType.equals("64")){
                    archType = DiagUtilsForJni.CPU_ARCH_TYPE_64;//默认64位系统
                }
            }
            DiagUtilsForJni.setCurrentCpuArchType(archType);

            // Goes through the getters, so any version left empty by the load path is queried once
            // more here.
            String versions = "lib versions: "
                    + "PubFunc[" + getLibVer_PubFunc() + "]"
                    + ",Comm[" + getLibVer_Comm() + "]"
                    + ",DiagDas[" + getLibVer_DiagDas() + "]"
                    + ",AutoVin[" + getLibVer_AutoVin() + "]";

            Logger.log(TAG, versions);
            currentLibVersions = versions;
            hasLoaded = true;
        }
        return hasLoaded;
    }

    /**
     * 判断是否由存在debug的相应版本做库文件进行加载。
     * @return
     */
    private boolean canLoadDebugLib() {
        // Release builds have the debuggable bit clear and never look at the debug folder at all.
        if((AppUtils.getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0){
            return false;
        }
        // copyAndloadSdCardLib appends a file name straight onto this path, so the path must end
        // with a separator.
        String debugDir = ScanDataChecker.libDebugDir;

        String[] soFiles = new String[0];
        File file = new File(debugDir);
        //有指定debug路径且存在路径。
        if(file.isDirectory() && file.exists()){
            soFiles = file.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    if(filename.endsWith(".so")){
                        return true;
                    }
                    return false;
                }
            });
        }
        // list() can return null on an I/O error, hence the null check. A single .so file is
        // enough to choose the debug path, and each library then falls back on its own.
        if(soFiles != null && soFiles.length > 0){
            return true;
        }
        return false;
    }


    /**
     * 升级版库文件目前不加载。
     * @return
     */
    private boolean canLoadUpdateLib(){
        return false;
    }



    /**
     * Public, so a direct call bypasses the hasLoaded guard. The version reads come through the
     * getters, placed right after the library they query is loaded.
     */
    public void loadDefaultLib(){
        String packageName = AppUtils.getAppContext().getPackageName();
        Logger.log(TAG, "packageName = " + packageName);

        System.loadLibrary("stlport_shared");
        System.loadLibrary("PubFunctional");
        System.loadLibrary("zalrivo_bluetooth");
        System.loadLibrary("passthru");
        Logger.log(TAG, "LibVer_PubFunc = " + getLibVer_PubFunc());
        System.loadLibrary("Comm");
        Logger.log(TAG, "LibVer_Comm = " + getLibVer_Comm());

        System.loadLibrary("ZalrivoXmlProtol");
        System.loadLibrary("Client_Tcp");
        System.loadLibrary("updateJni");
        System.loadLibrary("j2534");
        System.loadLibrary("DiagDas");
        Logger.log(TAG, "LibVer_DiagDas = " + getLibVer_DiagDas());

        // AutoVin算法库
        System.loadLibrary("base_lib");
        System.loadLibrary("AutoVIN");
        Logger.log(TAG, "LibVer_AutoVin = " + getLibVer_AutoVin());

        System.loadLibrary("PublicBase");
        System.loadLibrary("bmw_prog_frame");

    }

    /**
     * @param nameForLowerCase，带加载文件名。不带前缀lib和后缀.so
     * @return
     */
    private boolean copyAndloadSdCardLib(String nameForLowerCase){

        boolean isHasLoad = false;

        String fileName = "lib" + nameForLowerCase + ".so";

        String filePathSrc = ScanDataChecker.libDebugDir + fileName;
        String filePathDst = mDebugSoRunningPath + fileName;

        //debug文件夹中有要load的文件时
        if(FileUtils.exists(filePathSrc)){
            if(!FileUtils.exists(mDebugSoRunningPath)){
                new File(mDebugSoRunningPath).mkdirs();//在文件夹不存在的情况下,进行文件夹建立
            }
            //copy上去
            if(FileUtils.exists(filePathDst)){//覆盖
                FileUtils.deleteFile(filePathDst);
            }
            boolean tmpIsCopy = FileUtils.copyFile(filePathSrc, filePathDst);
            if(!tmpIsCopy){//copy失败
                Logger.log(TAG, filePathDst + " copy failed");
            }else{
                boolean tmpIsExist = FileUtils.exists(filePathDst);
                if(tmpIsExist){
                    // System.load takes an absolute file path, unlike System.loadLibrary, which
                    // takes a bare name without the "lib" prefix or ".so" suffix.
                    System.load(filePathDst);

                    Logger.log(TAG, "load lib" + nameForLowerCase + ".so from sdCard");

                    isHasLoad = true;
                }
            }
        }
        return isHasLoad;
    }
    /**
     * The debug folder can override any subset of libraries, because each one falls back to the
     * packaged copy on its own. Versions here are written straight into the fields, replacing any
     * cached value.
     */
    private void loadDebugLibs(){
        if(!copyAndloadSdCardLib("stlport_shared")){
            System.loadLibrary("stlport_shared");
            Logger.log(TAG, "load lib" + "stlport_shared" + ".so from AppSelf");
        }
        if(!copyAndloadSdCardLib("PubFunctional")){
            System.loadLibrary("PubFunctional");
            Logger.log(TAG, "load lib" + "PubFunctional" + ".so from AppSelf");
        }
        libVer_PubFunc = LibInfoForJni.getLibVersion4PubFunction();
        Logger.log(TAG, "LibVer_PubFunc = " + libVer_PubFunc);
        if(!copyAndloadSdCardLib("zalrivo_bluetooth")){
            System.loadLibrary("zalrivo_bluetooth");
            Logger.log(TAG, "load lib" + "zalrivo_bluetooth" + ".so from AppSelf");
        }
        if(!copyAndloadSdCardLib("passthru")){
            System.loadLibrary("passthru");
            Logger.log(TAG, "load lib" + "passthru" + ".so from AppSelf");
        }

        if(!copyAndloadSdCardLib("Comm")){
            System.loadLibrary("Comm");
            Logger.log(TAG, "load lib" + "Comm" + ".so from AppSelf");
        }
        libVer_Comm = LibInfoForJni.getLibVersion4Comm();
        Logger.log(TAG, "LibVer_Comm = " + libVer_Comm);
        if(!copyAndloadSdCardLib("ZalrivoXmlProtol")){
            System.loadLibrary("ZalrivoXmlProtol");
            Logger.log(TAG, "load lib" + "ZalrivoXmlProtol" + ".so from AppSelf");
        }
        if(!copyAndloadSdCardLib("Client_Tcp")){
            System.loadLibrary("Client_Tcp");
            Logger.log(TAG, "load lib" + "Client_Tcp" + ".so from AppSelf");
        }
        if(!copyAndloadSdCardLib("updateJni")){
            System.loadLibrary("updateJni");
            Logger.log(TAG, "load lib" + "updateJni" + ".so from AppSelf");
        }

        if(!copyAndloadSdCardLib("j2534")){
            System.loadLibrary("j2534");
            Logger.log(TAG, "load lib" + "j2534" + ".so from AppSelf");
        }
        if(!copyAndloadSdCardLib("DiagDas")){
            System.loadLibrary("DiagDas");
            Logger.log(TAG, "load lib" + "DiagDas" + ".so from AppSelf");
        }
        libVer_DiagDas = LibInfoForJni.getLibVersion4DiagDas();
        Logger.log(TAG, "LibVer_DiagDas = " + libVer_DiagDas);


        if(!copyAndloadSdCardLib("base_lib")){
            System.loadLibrary("base_lib");
            Logger.log(TAG, "load lib" + "base_lib" + ".so from AppSelf");
        }

        if(!copyAndloadSdCardLib("AutoVIN")){
            System.loadLibrary("AutoVIN");
            Logger.log(TAG, "load lib" + "AutoVIN" + ".so from AppSelf");
        }

        //加载AutoVIN后重新读取DiagDas的版本
        libVer_DiagDas = LibInfoForJni.getLibVersion4DiagDas();
        Logger.log(TAG, "ReRead: LibVer_DiagDas = " + libVer_DiagDas);

        libVer_AutoVin = LibInfoForJni.getLibVersion4AutoVin();
        Logger.log(TAG, "LibVer_AutoVIN = " + libVer_AutoVin);

        // These last two libraries have no debug override and are loaded from the package in both
        // load paths.
        System.loadLibrary("PublicBase");
        System.loadLibrary("bmw_prog_frame");
    }


    public boolean hasLoaded() {
        return hasLoaded;
    }

    public String getStdVersion() {
        return stdVersion;
    }

    /**
     * Example: the first call with an empty cache queries LibInfoForJni and stores the result;
     * later calls return the stored string without querying again.
     */
    public String getLibVer_PubFunc() {
        if(TextUtils.isEmpty(libVer_PubFunc)){
            libVer_PubFunc = LibInfoForJni.getLibVersion4PubFunction();
        }
        return libVer_PubFunc;
    }

    public String getLibVer_Comm() {
        if(TextUtils.isEmpty(libVer_Comm)){
            libVer_Comm = LibInfoForJni.getLibVersion4Comm();
        }
        return libVer_Comm;
    }

    public String getLibVer_DiagDas() {
        if(TextUtils.isEmpty(libVer_DiagDas)){
            libVer_DiagDas = LibInfoForJni.getLibVersion4DiagDas();
        }
        return libVer_DiagDas;
    }

    public String getLibVer_AutoVin() {
        if(TextUtils.isEmpty(libVer_AutoVin)){
            libVer_AutoVin = LibInfoForJni.getLibVersion4AutoVin();
        }
        return libVer_AutoVin;
    }

    /**
     * Unlike mDebugSoRunningPath, this is the bare files directory with no trailing separator.
     */
    public String getDefaultSoRunningPath() {
        return mDefaultSoRunningPath;
    }



}
