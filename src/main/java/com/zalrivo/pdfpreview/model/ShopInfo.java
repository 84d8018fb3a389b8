/*
 * Shop contact and branding details, filled on construction from WorkInfo.getWorkInfo() and
 * adjustable afterwards through setters. The constructor copies eleven values from that WorkInfo,
 * and if it returns null every field stays null. The getters for email, phone, name and web page
 * turn null into an empty string. Postal code, address and both paths are returned exactly as
 * stored.
 */
package com.zalrivo.pdfpreview.model;

public class ShopInfo {

    //Fields
    private String shopId = null;
    private String shopCode = null;
    private String shopCountry = null;
    private String shopRegion = null;
    private String shopNote = null;
    private String email = null;
    private String shopFax = null;
    private String shopPhone = null;
    private String postalCode = null;
    private String state = null;
    private String city = null;
    private String shopAddress = null;
    private String shopTag = null;
    private String shopName = null;
    private String webPage = null;
    private String headerPath = null;
    private String imagePath = null;

    /**
     * 构造器
     * */
    public ShopInfo() {
        WorkInfo info = WorkInfo.getWorkInfo();
        // Without a WorkInfo the object keeps every field null, and only the empty-string getters
        // shield callers from that.
        if (info == null) return;
        // Shop code and country are not copied here; they can only be set through their own
        // setters.
        setShopName(info.getShop_name());
        setShopAddress(info.getShop_address());
        setCity(info.getCity());
        setState(info.getState());
        setPostalCode(info.getPostal_code());
        setShopPhone(info.getShop_phone());
        setShopFax(info.getShop_fax());
        setEmail(info.getEmail());
        setWebPage(info.getWeb_page());
        setHeaderPath(info.getHeaderPath());
        setImagePath(info.getImagePath());
    }

    /**
     * getters and setters
     * */
    public String getHeaderPath() {
        return headerPath;
    }
    public void setHeaderPath(String headerPath) {
        this.headerPath = headerPath;
    }

    public String getImagePath() {
        return imagePath;
    }
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setShopCode(String shopCode) {
        this.shopCode = shopCode;
    }

    public void setShopCountry(String shopCountry) {
        this.shopCountry = shopCountry;
    }

    /**
     * An empty string stands for a missing email, so callers cannot tell an unset value from a
     * blank one.
     */
    public String getEmail() {
        return email == null ? "" : email;
    }
    public void setEmail(String email) {
        this.email = email;
    }

    public void setShopFax(String shopFax) {
        this.shopFax = shopFax;
    }

    public String getShopPhone() {
        return shopPhone == null ? "" : shopPhone;
    }
    public void setShopPhone(String shopPhone) {
        this.shopPhone = shopPhone;
    }

    /**
     * May return null, unlike the phone and email getters.
     */
    public String getPostalCode() {
        return postalCode;
    }
    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getShopAddress() {
        return shopAddress;
    }
    public void setShopAddress(String shopAddress) {
        this.shopAddress = shopAddress;
    }

    public String getShopName() {
        return shopName == null ? "" : shopName;
    }
    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getWebPage() {
        return webPage == null ? "" : webPage;
    }
    public void setWebPage(String web_page) {
        this.webPage = web_page;
    }
}
