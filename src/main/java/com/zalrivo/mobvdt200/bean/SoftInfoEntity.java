/*
 * Describes one software package by its code, download addresses, version and supported languages,
 * and lazily attaches data that lives elsewhere. The language info comes from SoftLanguageInfoDao
 * and two DiagSwInfo objects come from DiagCacheManager, each loaded on first use while holding a
 * lock on the code string. getNoRepeatUrlList splits and de-duplicates the soft and language
 * address strings into one list, cached after the first call. Parcelable carries the plain fields,
 * the language info and the URL list, but not the DiagSwInfo objects, which the receiving side
 * loads again on demand.
 */
package com.zalrivo.mobvdt200.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.database.SoftLanguageInfoDao;
import com.zalrivo.mobvdt200.diagcache.DiagCacheManager;

import java.util.ArrayList;

/**
 * 单项软件信息实体类
 */
public class SoftInfoEntity implements Parcelable {

    private String code; //主车型编码——-用于软件数据库查找
    private String languageAddr; //语言包下载地址
    private String softAddr; //软件包下载地址
    private String version; //软件版本
    private String supportLanguage; //支持语言

    /**
     * Lazy cache filled by getSoftLgInfo. Setting it to null through resetSoftLgInfo forces a new
     * database query on the next call.
     */
    private SoftLanguageInfoEntity softLgInfo; //当前语言对应的软件多语言信息（用于展示——）

    private DiagSwInfo diagSwInfo; //当前车系的MuliPkgSrcInfo信息
    private DiagSwInfo serviceDiagSwInfo; //当前车系服务信息

    /**
     * Cache for getNoRepeatUrlList. The address setters do not clear it.
     */
    private ArrayList<String> noRepeatUrlList; //过滤重复的url路径


    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLanguageAddr() {
        return languageAddr;
    }

    public void setLanguageAddr(String languageAddr) {
        this.languageAddr = languageAddr;
    }

    public String getSoftAddr() {
        return softAddr;
    }

    public void setSoftAddr(String softAddr) {
        this.softAddr = softAddr;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getSupportLanguage() {
        return supportLanguage;
    }

    public void setSupportLanguage(String supportLanguage) {
        this.supportLanguage = supportLanguage;
    }


    /**
     * 获取当前的语言对应的软件多语言信息值（首次调用时从数据库查询）
     *
     * @return
     */
    public SoftLanguageInfoEntity getSoftLgInfo() {
        // Locks on the code string, so code must be set first: synchronizing on a null reference
        // throws NullPointerException.
        synchronized (code) {
            if (softLgInfo == null) {
                // A null query result is not cached, so every call queries again until a row is
                // found.
                softLgInfo = SoftLanguageInfoDao.getInstance().queryCurrentLanguageBySoftCode(code);
            }

            return softLgInfo;
        }

    }

    /**
     * 使用该函数可获得当前语言下，当前车型的语言包信息
     *
     * @return
     */
    public SoftLanguageInfoEntity getSoftCurrentLgInfo() {
        return getSoftLgInfo();
    }

    /**
     * Unlike the getter and resetSoftLgInfo, this setter writes without holding the lock on code.
     */
    public void setSoftLgInfo(SoftLanguageInfoEntity softLgInfo) {
        this.softLgInfo = softLgInfo;
    }


    public void resetSoftLgInfo() {
        synchronized (code) {
            this.softLgInfo = null;
        }
    }


    /**
     * 获取DiagSwInfo
     *
     * @return
     */
    synchronized public DiagSwInfo getDiagSwInfo() {
        // Holds two monitors, this (from the method modifier) and code. The reset method takes
        // them in the same order.
        synchronized (code) {
            if (diagSwInfo != null) {
                return diagSwInfo;
            }

            DiagSwInfo tempInfo = DiagCacheManager.getInstance().getByCarId(getCode());
            // Only a found entry is cached. On a miss it logs and returns null, and the next call
            // looks up the cache again.
            if (tempInfo != null) {
                diagSwInfo = tempInfo;
            } else {
                Logger.e("SoftEntity", "MAIN CAR NOT EXIST :code=" + getCode());
            }
        }
        return diagSwInfo;
    }

    synchronized public DiagSwInfo getServiceDiagSwInfo() {
        synchronized (code) {
            if (serviceDiagSwInfo != null) {
                return serviceDiagSwInfo;
            }

            // Looks up by path using the code value. A null result leaves the field null, so the
            // next call retries the lookup.
            serviceDiagSwInfo = DiagCacheManager.getInstance().getByPath(getCode());
        }
        return serviceDiagSwInfo;
    }

    synchronized public void resetDiagSwInfos() {
        synchronized (code) {
            // Clears both lazily loaded infos so the next getDiagSwInfo and getServiceDiagSwInfo
            // fetch fresh values.
            this.diagSwInfo = null;
            this.serviceDiagSwInfo = null;
        }
    }

    /**
     * 过滤出所有不重复的车系软件url
     *
     * @return
     */
    private ArrayList<String> filterRepeatUrl(SoftInfoEntity softInfoEntity) {
        // Adds soft address tokens before language address tokens, so the list keeps that order
        // with first occurrences winning. A null entity yields an empty list.
        ArrayList<String> filterUrlList = new ArrayList<String>();
        if (null != softInfoEntity) {
            splitUrls(filterUrlList, softInfoEntity.getSoftAddr());
            splitUrls(filterUrlList, softInfoEntity.getLanguageAddr());
        }
        return filterUrlList;
    }

    /**
     * 分割车系软件url
     *
     * @param list 最终保留的url集合
     * @param url  要过过滤的总url
     */
    private void splitUrls(ArrayList<String> list, String url) {
        // Null or empty input adds nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        //1.分割成不同的car id url对
        if (url.contains(";")) {
            // Example: "A|u1,u2;B|u3" splits into "A|u1,u2" and "B|u3". These become "A,u1,u2" and
            // "B,u3", so the list gains A, u1, u2, B, u3. Every token is added, including the one
            // before '|'.
            String[] carUrlArr = url.split(";");
            if (carUrlArr.length > 0) {
                String[] idUrlArr;
                String idUrl;
                for (int i = 0; i < carUrlArr.length; i++) {
                    idUrl = carUrlArr[i];
                    // Skips empty segments, such as the empty one between the separators in ";;".
                    if (idUrl == null || idUrl.length() <= 0) {
                        continue;
                    }
                    //2.分割成carid和url
                    idUrl = idUrl.replace('|', ',');
                    if (idUrl.contains(",")) {
                        idUrlArr = idUrl.split(",");
                        if (idUrlArr.length > 0) {
                            for (int j = 0; j < idUrlArr.length; j++) {
                                url = idUrlArr[j];
                                // The contains check drops duplicates and empty tokens. Its cost
                                // grows linearly with the list, for every token.
                                if (url != null && url.length() > 0 && !list.contains(url)) {
                                    list.add(url);
                                }
                            }
                        }
                    } else {
                        if (!list.contains(idUrl)) {
                            list.add(idUrl);
                        }
                    }

                }
            }

        } else {
            // A string with no ';' is handled as a single segment, with the same '|'/',' splitting
            // and de-duplication.
            String idUrl;
            String[] idUrlArr;
            idUrl = url.replace('|', ',');
            if (idUrl.contains(",")) {
                idUrlArr = idUrl.split(",");
                if (idUrlArr.length > 0) {
                    for (int j = 0; j < idUrlArr.length; j++) {
                        url = idUrlArr[j];
                        if (url != null && url.length() > 0 && !list.contains(url)) {
                            list.add(url);
                        }
                    }
                }
            } else {
                if (!list.contains(idUrl)) {
                    list.add(idUrl);
                }
            }
        }
    }


    /**
     * 获取没有重复的所有的url路径地址信息
     *
     * @return
     */
    public ArrayList<String> getNoRepeatUrlList() {
        // Built once and then reused. Later calls to setSoftAddr or setLanguageAddr do not rebuild
        // it; only initWith or unparcelling replaces the list.
        if (null == noRepeatUrlList) {
            noRepeatUrlList = filterRepeatUrl(this);
        }
        return noRepeatUrlList;
    }

    /**
     * 获取当前是否主车包路径
     * softAddr 非空且不含多个地址（','或'|'分隔）时认为是主车包路径
     *
     * @return true - 主包  ||  false - 子包
     */
    public boolean isMainCarSoftInfo() {
        // "a.zip" returns true. "a.zip,b.zip" or "A|a.zip" returns false, and a null or empty
        // softAddr returns false too.
        if (!TextUtils.isEmpty(softAddr)) {
            if (!softAddr.replace('|', ',').contains(",")) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }


    /*-------------来自parcelable的实现-------------*/

    public SoftInfoEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected SoftInfoEntity(Parcel in) {
        // Must read in exactly the order writeToParcel writes: code, languageAddr, softAddr,
        // version, supportLanguage, softLgInfo, noRepeatUrlList.
        code = in.readString();
        languageAddr = in.readString();
        softAddr = in.readString();
        version = in.readString();
        supportLanguage = in.readString();
        // diagSwInfo and serviceDiagSwInfo are not in the parcel. They stay null and are fetched
        // again lazily by their getters.
        softLgInfo = in.readParcelable(SoftLanguageInfoEntity.class.getClassLoader());
        // A list written as null comes back as null, so getNoRepeatUrlList recomputes it on the
        // receiving side.
        noRepeatUrlList = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(languageAddr);
        dest.writeString(softAddr);
        dest.writeString(version);
        dest.writeString(supportLanguage);
        dest.writeParcelable(softLgInfo, flags);
        dest.writeStringList(noRepeatUrlList);
    }

    public static final Parcelable.Creator<SoftInfoEntity> CREATOR = new Creator<SoftInfoEntity>() {
        @Override
        public SoftInfoEntity createFromParcel(Parcel source) {
            return new SoftInfoEntity(source);
        }

        @Override
        public SoftInfoEntity[] newArray(int size) {
            return new SoftInfoEntity[size];
        }
    };

    /*-------------来自parcelable的实现-------------*/


    /**
     * 从另一个对象初始化数据
     * （进行了数据的更新）
     *
     * @param softInfoAfterUpdate
     */
    public void initWith(SoftInfoEntity softInfoAfterUpdate) {
        // Copies through the source's getters, so the source may run its database query and cache
        // lookups here, which needs a non-null code. The objects and the URL list become shared by
        // reference with the source.
        this.code = softInfoAfterUpdate.getCode();
        this.languageAddr = softInfoAfterUpdate.getLanguageAddr();
        this.softAddr = softInfoAfterUpdate.getSoftAddr();
        this.version = softInfoAfterUpdate.getVersion();
        this.supportLanguage = softInfoAfterUpdate.getSupportLanguage();
        this.softLgInfo = softInfoAfterUpdate.getSoftLgInfo();
        this.diagSwInfo = softInfoAfterUpdate.getDiagSwInfo();
        this.serviceDiagSwInfo = softInfoAfterUpdate.getServiceDiagSwInfo();
        this.noRepeatUrlList = softInfoAfterUpdate.getNoRepeatUrlList();
    }

}
