/*
 * Models the result of a software-info query: a date string plus a list of sale units. Each sale
 * unit holds price, currency and validity strings and a list of software packages. The nested
 * beans are plain holders filled through setters, and each one offers a conversion into an entity
 * type. A sale unit copies its scalar fields into a MinSaleUnitEntity. A software package builds a
 * SoftInfoEntity with an attached SoftLanguageInfoEntity for the app's current resource language.
 * Two private helpers use NameSplitUtil to derive a grouping letter and a lower-cased name from a
 * name string.
 */
package com.zalrivo.mobvdt200.bean;

import android.text.TextUtils;

import com.zalrivo.common.LanguageManager;
import com.zalrivo.mobvdt200.utils.NameSplitUtil;

import java.util.List;

public class QuerySoftInfoListResult {
    /**
     * Kept as the raw string received; nothing in this class parses it.
     */
    private String curDate;
    private List<MinSaleUnitBean> minSaleUnit;

    public String getCurDate() {
        return curDate;
    }

    public void setCurDate(String curDate) {
        this.curDate = curDate;
    }

    public List<MinSaleUnitBean> getMinSaleUnit() {
        return minSaleUnit;
    }

    public void setMinSaleUnit(List<MinSaleUnitBean> minSaleUnit) {
        this.minSaleUnit = minSaleUnit;
    }

    /**
     * Prints curDate and the sale-unit list through the list's own toString; MinSaleUnitBean
     * defines no toString, so its elements print as class name and hash.
     */
    @Override
    public String toString() {
        return "QuerySoftInfoListResult{" +
                "curDate=" + curDate +
                "   minSaleUnitList " + minSaleUnit +
                '}';
    }

    public static class MinSaleUnitBean {
        private String code;

        private String currency;
        private String lifeTime;
        private String logo;
        private String memo;

        private String name;
        private String payDate;
        private String price;
        private String validDate;
        /**
         * The software packages in this sale unit; toMinSaleUnitEntity does not carry them over.
         */
        private List<SoftBean> soft;

        /**
         * Builds a new MinSaleUnitEntity and copies the nine string fields one-to-one. The soft
         * list is left out, so callers that need the packages must convert each SoftBean
         * separately.
         */
        public MinSaleUnitEntity toMinSaleUnitEntity() {
            MinSaleUnitEntity minSaleUnit = new MinSaleUnitEntity();
            minSaleUnit.setCode(code);
            minSaleUnit.setCurrency(currency);
            minSaleUnit.setLifeTime(lifeTime);
            minSaleUnit.setLogo(logo);
            minSaleUnit.setMemo(memo);
            minSaleUnit.setName(name);
            minSaleUnit.setPayDate(payDate);
            minSaleUnit.setPrice(price);
            minSaleUnit.setValidDate(validDate);
            return minSaleUnit;
        }

        /**
         * Looks only at the first character. A Chinese character is passed to
         * NameSplitUtil.splitName and element 1 of the result is upper-cased; any other character
         * is upper-cased directly, so "bmw" gives "B". Null or empty input yields null.
         */
        private static String getGroup(String zhName) {
            String groupName = null;
            if (!TextUtils.isEmpty(zhName) && zhName.length() >= 1) {
                String firstChar = zhName.substring(0, 1);
                if (NameSplitUtil.isChinese(firstChar)) {
                    groupName = NameSplitUtil.splitName(firstChar)[1].toUpperCase();
                } else {
                    groupName = firstChar.toUpperCase();
                }
            }
            return groupName;
        }

        /**
         * Lower-cases the whole name. When NameSplitUtil.isChinese accepts the name, element 0 of
         * NameSplitUtil.splitName is used instead. For example, "Audi" gives "audi"; null or empty
         * input yields null.
         */
        private static String getZhName(String zhName) {
            String minProName = null;
            if (!TextUtils.isEmpty(zhName)) {
                if (NameSplitUtil.isChinese(zhName)) {
                    minProName = NameSplitUtil.splitName(zhName)[0].toLowerCase();
                } else {
                    minProName = zhName.toLowerCase();
                }
            }
            return minProName;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public String getLifeTime() {
            return lifeTime;
        }

        public void setLifeTime(String lifeTime) {
            this.lifeTime = lifeTime;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public String getMemo() {
            return memo;
        }

        public void setMemo(String memo) {
            this.memo = memo;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPayDate() {
            return payDate;
        }

        public void setPayDate(String payDate) {
            this.payDate = payDate;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getValidDate() {
            return validDate;
        }

        public void setValidDate(String validDate) {
            this.validDate = validDate;
        }

        public List<SoftBean> getSoft() {
            return soft;
        }

        public void setSoft(List<SoftBean> soft) {
            this.soft = soft;
        }

        /**
         * One software package; toFullInfoSoftInfoEntity does not copy its diagSwInfo and
         * serviceDiagSwInfo fields.
         */
        public static class SoftBean {
            private String code;
            private String lgPackPath;
            private String logo;
            private String memo;
            private String name;
            private String softPackPath;
            private String ver;
            private DiagSwInfo diagSwInfo;
            private DiagSwInfo serviceDiagSwInfo;
            private String lg;

            public SoftBean() {
            }

            /**
             * Returns null when code is null or empty, so callers must check the result. Otherwise
             * it splits the data in two: lg, lgPackPath, softPackPath and ver go on the
             * SoftInfoEntity, while name, memo and logo go on a SoftLanguageInfoEntity attached to
             * it.
             */
            public SoftInfoEntity toFullInfoSoftInfoEntity() {
                SoftInfoEntity softInfoEntity = null;

                if (!TextUtils.isEmpty(code)) {
                    softInfoEntity = new SoftInfoEntity();
                    softInfoEntity.setCode(code);
                    softInfoEntity.setSupportLanguage(lg);
                    softInfoEntity.setLanguageAddr(lgPackPath);
                    softInfoEntity.setSoftAddr(softPackPath);
                    softInfoEntity.setVersion(ver);

                    SoftLanguageInfoEntity softLanguageInfoEntity = new SoftLanguageInfoEntity();
                    // The language is read at call time, so converting after a language switch
                    // labels the same name and memo with the new language.
                    softLanguageInfoEntity.setLanguage(LanguageManager.getResourceLanguage());
                    softLanguageInfoEntity.setSoftCode(code);
                    softLanguageInfoEntity.setName(name);
                    softLanguageInfoEntity.setDesc(memo);
                    softLanguageInfoEntity.setLogoAddr(logo);

                    softInfoEntity.setSoftLgInfo(softLanguageInfoEntity);
                }

                return softInfoEntity;
            }

            public String getLg() {
                return lg;
            }

            public void setLg(String lg) {
                this.lg = lg;
            }

            public String getCode() {
                return code;
            }

            public void setCode(String code) {
                this.code = code;
            }

            public String getLgPackPath() {
                return lgPackPath;
            }

            public void setLgPackPath(String lgPackPath) {
                this.lgPackPath = lgPackPath;
            }

            public String getLogo() {
                return logo;
            }

            public void setLogo(String logo) {
                this.logo = logo;
            }

            public String getMemo() {
                return memo;
            }

            public void setMemo(String memo) {
                this.memo = memo;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getSoftPackPath() {
                return softPackPath;
            }

            public void setSoftPackPath(String softPackPath) {
                this.softPackPath = softPackPath;
            }

            public String getVer() {
                return ver;
            }

            public void setVer(String ver) {
                this.ver = ver;
            }

            public DiagSwInfo getDiagSwInfo() {
                return diagSwInfo;
            }

            public void setDiagSwInfo(DiagSwInfo diagSwInfo) {
                this.diagSwInfo = diagSwInfo;
            }

            public DiagSwInfo getServiceDiagSwInfo() {
                return serviceDiagSwInfo;
            }

            public void setServiceDiagSwInfo(DiagSwInfo serviceDiagSwInfo) {
                this.serviceDiagSwInfo = serviceDiagSwInfo;
            }
        }
    }
}
