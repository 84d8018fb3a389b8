/*
 * Builds and sends the account, device, product and order requests for one server endpoint. Each
 * request method fills a string map with a cmd code and its fields. It then adds a ck signature,
 * which ApiSigner.sign computes over every field added before it. ApiSigner.buildQuery joins the
 * map into key=value pairs, and Encoder.encode turns the UTF-8 bytes of that text into a single
 * rqbody field, which is handed with the callback to a_2.a. Requests that carry a session token
 * share the static token: getToken fills it lazily from AccountManager, and Login overwrites it
 * after a login.
 */
package com.zalrivo.mobvdt200.remote.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zalrivo.common.LanguageManager;
import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.bean.MinOrderEntity;
import com.zalrivo.mobvdt200.utils.AppPreferences;
import com.zalrivo.mobvdt200.utils.StringMd5Util;
import com.zalrivo.mobvdt200.utils.account.AccountManager;
import com.zalrivo.mobvdt200.utils.account.Encoder;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 服务器接口调用类
 *
 */
public class Api {

    public static final String TAG = Api.class.getSimpleName();
    /**
     * Shared session token, where an empty value means it has not been loaded yet. Login assigns
     * it directly and getToken reads it, so whatever value is held here goes into every request
     * that sends a token field.
     */
    public static String token = "";

    // 获取校验token
    private static String getToken(){
        // Returns the cached token whenever it is non-empty, so AccountManager is asked at most
        // until one non-empty value has been cached.
        if (!TextUtils.isEmpty(token)){
            return token;
        }
        // The token is loaded only while the stored login status is 1. Otherwise the current empty
        // value is returned and the next call tries again, so a logged-out app sends an empty
        // token rather than failing.
        if (AppPreferences.getLoginStatus() == 1) {
            token = AccountManager.getToken();
        }
        return token;
    }

    /**
     * <pre>
     * 获取验证码
     * </pre>
     *
     */
    public static void requestEmailCode(String email,int type, com.jady.retrofitclient.a.a_2 callback){
        Map<String, String> tmpParas = new HashMap<>();
        // cmd selects the server operation. Like every other field, its value is part of the
        // signature as well as the query.
        tmpParas.put("cmd", String.valueOf(12101));
        tmpParas.put("lag", LanguageManager.getNormalizedLanguage());
        tmpParas.put("email", email);
        tmpParas.put("type", String.valueOf(type));
        // ck must be put last, because sign hashes only the values present at this moment. A field
        // added after this line would travel unsigned, and ck never becomes part of its own hash.
        tmpParas.put("ck", ApiSigner.sign(tmpParas));

        // Only key names are logged, so values such as password hashes and tokens stay out of the
        // debug log.
        Logger.debug(TAG, "----------tmpParas=" + tmpParas.keySet());

        Map<String, Object> paramsPost = new HashMap<>();
        // buildQuery walks the HashMap in its own iteration order, not in the sorted order that
        // sign uses, so the order of pairs in the query carries no meaning.
        String postContent = ApiSigner.buildQuery(tmpParas);
        try {
            // Every Java platform must support UTF-8, so this catch is not reached in practice. If
            // it were, nothing would be sent and this method would never call the callback.
            byte[] urlBytes = postContent.getBytes("UTF-8");
            // The whole encoded query travels in the single rqbody field; the individual fields
            // are not posted separately.
            paramsPost.put("rqbody", Encoder.encode(urlBytes, urlBytes.length));
            com.jady.retrofitclient.a_2.a("zalrivoService.php", paramsPost, callback);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * <pre>
     * 用户注册
     * </pre>
     *
     */
    public static void register(String email, String password, String verificationCode, com.jady.retrofitclient.a.a_2 callback){
        Map<String, String> tmpParas = new HashMap<>();
        tmpParas.put("cmd", String.valueOf(12102));
        tmpParas.put("lag", LanguageManager.getNormalizedLanguage());
        tmpParas.put("zalrivoId", email);
        // Only the MD5 hex of the escaped password goes out under pwd. The same encryptPassword
        // call is used in every request below that sends a password, so all of them carry the same
        // hash for the same password.
        tmpParas.put("pwd",  ApiSigner.encryptPassword(email, password));
        tmpParas.put("validCode",  verificationCode);
        tmpParas.put("ck", ApiSigner.sign(tmpParas));

        Logger.debug(TAG, "----------tmpParas=" + tmpParas.keySet());

        Map<String, Object> paramsPost = new HashMap<>();
        String postContent = ApiSigner.buildQuery(tmpParas);
        try {
            byte[] urlBytes = postContent.getBytes("UTF-8");
            paramsPost.put("rqbody", Encoder.encode(urlBytes, urlBytes.length));
            com.jady.retrofitclient.a_2.a("zalrivoService.php", paramsPost, callback);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * <pre>
     * 账户登录  -> 接口命令=12103
     * </pre>
     *
     */
    public static void login (String email, String password, com.jady.retrofitclient.a.a_2 callback){
        Map<String, String> tmpParas = new HashMap<>();
        // No token is sent here, because the token is what Login reads from the response to this
        // request.
        tmpParas.put("cmd", String.valueOf(12103));
        tmpParas.put("zalrivoId", email);
        tmpParas.put("lag", LanguageManager.getNormalizedLanguage());
        tmpParas.put("pwd",  ApiSigner.encryptPassword(email, password));
        tmpParas.put("ck", ApiSigner.sign(tmpParas));

        Logger.debug(TAG, "----------tmpParas=" + tmpParas.keySet());

        Map<String, Object> paramsPost = new HashMap<>();
        String postContent = ApiSigner.buildQuery(tmpParas);
        try {
            byte[] urlBytes = postContent.getBytes("UTF-8");
            paramsPost.put("rqbody", Encoder.encode(urlBytes, urlBytes.length));
            com.jady.retrofitclient.a_2.a("zalrivoService.php", paramsPost, callback);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * <pre>
     * 更新会员信息  -> 接口命令=12104
     * </pre>
     *
     */
    public static void updateProfile (String email, String password, String firstName, String middleName, String lastName, String phonenum,
                                      com.jady.retrofitclient.a.a_2 callback){
        Map<String, String> tmpParas = new HashMap<>();
        tmpParas.put("cmd", String.valueOf(12104));
        // When no login has been recorded, getToken may return an empty string, and the request is
        // still built and sent with that value.
        tmpParas.put("token", getToken());
        tmpParas.put("pwd",  ApiSigner.encryptPassword(email, password));
        tmpParas.put("firstName", firstName);
        tmpParas.put("middleName", middleName);
        tmpParas.put("lastName", lastName);
        tmpParas.put("mobilePhone", phonenum);
        tmpParas.put("ck", ApiSigner.sign(tmpParas));

        Logger.debug(TAG, "----------tmpParas=" + tmpParas.keySet());

        Map<String, Object> paramsPost = new HashMap<>();
        String postContent = ApiSigner.buildQuery(tmpParas);
        try {
            byte[] urlBytes = postContent.getBytes("UTF-8");
            paramsPost.put("rqbody", Encoder.encode(urlBytes, urlBytes.length));
            com.jady.retrofitclient.a_2.a("zalrivoService.php", paramsPost, callback);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * <pre>
     * 更新会员密码  -> 接口命令=12105
     * </pre>
     *
     */
    public static void changePassword (String email, String originalPassword,  String newPassword,
                                       com.jady.retrofitclient.a.a_2 callback){
        Map<String, String> tmpParas = new HashMap<>();
        tmpParas.put("cmd", String.valueOf(12105));
        tmpParas.put("token", getToken());
        // Both passwords go through the same encryptPassword call, so neither plaintext is put in
        // the request; an empty password yields null instead of a hash.
        tmpParas.put("oldPwd",  ApiSigner.encryptPassword(email, originalPassword));
        tmpParas.put("newPwd",  ApiSigner.encryptPassword(email, newPassword));
        tmpParas.put("ck", ApiSigner.sign(tmpParas));

        Logger.debug(TAG, "----------tmpParas=" + tmpParas.keySet());

        Map<String, Object> paramsPost = new HashMap<>();
        String postContent = ApiSigner.buildQuery(tmpParas);
        try {
            byte[] urlBytes = postContent.getBytes("UTF-8");
            paramsPost.put("rqbody", Encoder.encode(urlBytes, urlBytes.length));
            com.jady.retrofitclient.a_2.a("zalrivoService.php", paramsPost, callback);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * <pre>
     * 重置密码  -> 接口命令=12106
     * </pre>
     *
     */
    public static void resetPassword (String email, String newPassword,
                                       String verificationCode, com.jady.retrofitclient.a.a_2 callback){
        Map<String, String> tmpParas = new HashMap<>();
        // No token is added: this request is identified by the email, the new password hash and
        // the verification code.
        tmpParas.put("cmd", String.valueOf(12106));
        tmpParas.put("zalrivoId",  email);
        tmpParas.put("newPwd",  ApiSigner.encryptPassword(email, newPassword));
        tmpParas.put("validCode", verificationCode);
        tmpParas.put("ck", ApiSigner.sign(tmpParas));

        Logger.debug(TAG, "----------tmpParas=" + tmpParas.keySet());

        Map<String, Object> paramsPost = new HashMap<>();
        String postContent = ApiSigner.buildQuery(tmpParas);
        try {
            byte[] urlBytes = postContent.getBytes("UTF-8");
            paramsPost.put("rqbody", Encoder.encode(urlBytes, urlBytes.length));
            com.jady.retrofitclient.a_2.a("zalrivoService.php", paramsPost, callback);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * <pre>
     * 查询会员信息，根据session，查询会员信息  -> 接口命令=12202
     * </pre>
     *
     */
    public static void getAccountInfo (String email,String password, com.jady.retrofitclient.a.a_2 callback){
        Map<String, String> tmpParas = new HashMap<>();
        tmpParas.put("cmd", String.valueOf(12202));
        // Sends the token together with the password hash, following the same steps as the profile
        // update above.
        tmpParas.put("token", getToken());
        tmpParas.put("pwd",  ApiSigner.encryptPassword(email, password));
        tmpParas.put("ck", ApiSigner.sign(tmpParas));

        Logger.debug(TAG, "----------tmpParas=" + tmpParas.keySet());

        Map<String, Object> paramsPost = new HashMap<>();
        String postContent = ApiSigner.buildQuery(tmpParas);
        try {
            byte[] urlBytes = postContent.getBytes("UTF-8");
            paramsPost.put("rqbody", Encoder.encode(urlBytes, urlBytes.length));
            com.jady.retrofitclient.a_2.a("zalrivoService.php", paramsPost, callback);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * <pre>
     * 绑定设备到Xdiag账号 -> 接口命令=12203
     * </pre>
     *
     */
    public static void bindDevice (String email,String password, String serialNum, String regCode,
                                   com.jady.retrofitclient.a.a_2 callback){
        Map<String, String> tmpParas = new HashMap<>();
        tmpParas.put("cmd", String.valueOf(12203));
        tmpParas.put("token", getToken());
        tmpParas.put("pwd",  ApiSigner.encryptPassword(email, password));
        // The serial number and registration code are sent as given, without hashing or trimming.
        tmpParas.put("sn", serialNum);
        tmpParas.put("regPwd", regCode);
        tmpParas.put("ck", ApiSigner.sign(tmpParas));

        Logger.debug(TAG, "----------tmpParas=" + tmpParas.keySet());

        Map<String, Object> paramsPost = new HashMap<>();
        String postContent = ApiSigner.buildQuery(tmpParas);
        try {
            byte[] urlBytes = postContent.getBytes("UTF-8");
            paramsPost.put("rqbody", Encoder.encode(urlBytes, urlBytes.length));
            com.jady.retrofitclient.a_2.a("zalrivoService.php", paramsPost, callback);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * <pre>
     * 获取产品信息  -> 接口命令=2504
     * </pre>
     *
     */
    public static void fetchSerialInfo (boolean isExpire, boolean isPay, com.jady.retrofitclient.a.a_2 callback){
        Map<String, String> tmpParas = new HashMap<>();
        tmpParas.put("cmd", String.valueOf(2504));
        // isExpire picks the request shape. When true, the stored serial number and a pay flag of
        // 1 or 0 are sent. When false, only the area code from getAreaCode is sent, and isPay is
        // ignored.
        if (isExpire) {
            tmpParas.put("sn", AppPreferences.getSerialNum());
            tmpParas.put("pay", isPay ? "1" : "0");
        } else {
            tmpParas.put("area", getAreaCode());
        }
        // This request takes getCurrentLanguage, whereas every other request here that sends lag
        // uses getNormalizedLanguage; getAreaCode reads the same current value.
        tmpParas.put("lag", LanguageManager.getCurrentLanguage());
        tmpParas.put("sys", "0");
        // In the isExpire case the signature is chained with the session token, so ck =
        // md5Hex(sign(fields) + token). The token is not a field here, so it enters only through
        // this hash. For example, with signature S and token T, ck is the MD5 hex of S immediately
        // followed by T.
        if (isExpire){
            tmpParas.put("ck", StringMd5Util.md5Hex(ApiSigner.sign(tmpParas)+getToken()));
        } else {
            // Without isExpire no token is involved, and ck is the plain signature used by the
            // other requests.
            tmpParas.put("ck", ApiSigner.sign(tmpParas));
        }

        Logger.debug(TAG, "----------tmpParas=" + tmpParas.keySet());

        Map<String, Object> paramsPost = new HashMap<>();
        String postContent = ApiSigner.buildQuery(tmpParas);
        try {
            byte[] urlBytes = postContent.getBytes("UTF-8");
            paramsPost.put("rqbody", Encoder.encode(urlBytes, urlBytes.length));
            com.jady.retrofitclient.a_2.a("zalrivoService.php", paramsPost, callback);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * <pre>
     * APP版本检测  -> 接口命令=2502
     * </pre>
     *
     */
    public static void checkAppUpdate (String soft, String ver, com.jady.retrofitclient.a.a_2 callback){
        Map<String, String> tmpParas = new HashMap<>();
        tmpParas.put("cmd", String.valueOf(2502));
        tmpParas.put("lag", LanguageManager.getNormalizedLanguage());
        // soft and ver are passed through unchanged. A null value would be skipped by sign but
        // still written into the query by buildQuery.
        tmpParas.put("soft", soft);
        tmpParas.put("ver", ver);
        tmpParas.put("ck", ApiSigner.sign(tmpParas));

        Logger.debug(TAG, "----------tmpParas=" + tmpParas.keySet());

        Map<String, Object> paramsPost = new HashMap<>();
        String postContent = ApiSigner.buildQuery(tmpParas);
        try {
            byte[] urlBytes = postContent.getBytes("UTF-8");
            paramsPost.put("rqbody", Encoder.encode(urlBytes, urlBytes.length));
            com.jady.retrofitclient.a_2.a("zalrivoService.php", paramsPost, callback);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据语言获取对应区域编号，如中文返回acf_China，其他语言返回acf_North_America
     */
    public static String getAreaCode() {
        // The match ignores case, so HK and hk both give acf_China. Every other value, such as en,
        // falls to the else branch.
        String currentLanguage = LanguageManager.getCurrentLanguage();
        if(currentLanguage.equalsIgnoreCase("cn") ||
                currentLanguage.equalsIgnoreCase("hk")) {
            return "acf_China";
        }else {
            return "acf_North_America";
        }
    }

    /**
     * <pre>
     * 下单  -> 接口命令=2301
     * </pre>
     *
     */
    public static void submitOrder (String email,String password, ArrayList<MinOrderEntity> orderList,
                                   com.jady.retrofitclient.a.a_2 callback){
        // The serial number is read once and copied into every order line, so all items of one
        // order are tied to the serial stored at call time.
        String serialNo = AppPreferences.getSerialNum();
        Map<String, String> tmpParas = new HashMap<>();
        tmpParas.put("cmd", String.valueOf(2301));
        tmpParas.put("token", getToken());
        tmpParas.put("pwd",  ApiSigner.encryptPassword(email, password));
        tmpParas.put("lag", LanguageManager.getNormalizedLanguage());
        // orderList is a JSON array string inside the query, and sign hashes that whole string as
        // one value.
        tmpParas.put("orderList", buildOrderJson(orderList, serialNo));
        tmpParas.put("ck", ApiSigner.sign(tmpParas));

        Logger.debug(TAG, "----------tmpParas=" + tmpParas.keySet());

        Map<String, Object> paramsPost = new HashMap<>();
        String postContent = ApiSigner.buildQuery(tmpParas);
        try {
            byte[] urlBytes = postContent.getBytes("UTF-8");
            paramsPost.put("rqbody", Encoder.encode(urlBytes, urlBytes.length));
            com.jady.retrofitclient.a_2.a("zalrivoService.php", paramsPost, callback);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * <pre>
     * 查询多个订单，根据批量参数查询多个订单  -> 接口命令=12304
     * </pre>
     *
     */
    public static void queryOrders (String email,String password, String zalrivoCode,
                                    String orderPayState, String pageNo, String pageSize,
                                   com.jady.retrofitclient.a.a_2 callback){
        Map<String, String> tmpParas = new HashMap<>();
        tmpParas.put("cmd", String.valueOf(12304));
        tmpParas.put("pwd",  ApiSigner.encryptPassword(email, password));
        tmpParas.put("token", getToken());
        tmpParas.put("lag", LanguageManager.getNormalizedLanguage());
        // orderType is always the literal and. Paging and filter values are passed through as
        // strings without checks.
        tmpParas.put("orderType", "and");
        tmpParas.put("zalrivoCode", zalrivoCode);
        tmpParas.put("orderPayState", orderPayState);
        tmpParas.put("pageNo", pageNo);
        tmpParas.put("pageSize", pageSize);
        tmpParas.put("ck", ApiSigner.sign(tmpParas));

        Logger.debug(TAG, "----------tmpParas=" + tmpParas.keySet());

        Map<String, Object> paramsPost = new HashMap<>();
        String postContent = ApiSigner.buildQuery(tmpParas);
        try {
            byte[] urlBytes = postContent.getBytes("UTF-8");
            paramsPost.put("rqbody", Encoder.encode(urlBytes, urlBytes.length));
            com.jady.retrofitclient.a_2.a("zalrivoService.php", paramsPost, callback);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * <pre>
     * 查询订单详情  -> 接口命令=2307
     * </pre>
     *
     */
    public static void getOrderDetail (String orderCode,
                                   com.jady.retrofitclient.a.a_2 callback){
        Map<String, String> tmpParas = new HashMap<>();
        tmpParas.put("cmd", String.valueOf(2307));
        // These order lookups send a fixed appCode and the order code only; no token or password
        // hash is added.
        tmpParas.put("appCode", "DiagAP");
        tmpParas.put("orderCode", orderCode);
        tmpParas.put("lag", LanguageManager.getNormalizedLanguage());
        tmpParas.put("ck", ApiSigner.sign(tmpParas));

        Logger.debug(TAG, "----------tmpParas=" + tmpParas.keySet());

        Map<String, Object> paramsPost = new HashMap<>();
        String postContent = ApiSigner.buildQuery(tmpParas);
        try {
            byte[] urlBytes = postContent.getBytes("UTF-8");
            paramsPost.put("rqbody", Encoder.encode(urlBytes, urlBytes.length));
            com.jady.retrofitclient.a_2.a("zalrivoService.php", paramsPost, callback);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * <pre>
     * 根据订单编号查询订单  -> 接口命令=12302
     * </pre>
     *
     */
    public static void queryOrderInfo (String orderCode,
                                   com.jady.retrofitclient.a.a_2 callback){
        Map<String, String> tmpParas = new HashMap<>();
        tmpParas.put("cmd", String.valueOf(12302));
        tmpParas.put("appCode", "DiagAP");
        tmpParas.put("orderCode", orderCode);
        tmpParas.put("lag", LanguageManager.getNormalizedLanguage());
        tmpParas.put("ck", ApiSigner.sign(tmpParas));

        Logger.debug(TAG, "----------tmpParas=" + tmpParas.keySet());

        Map<String, Object> paramsPost = new HashMap<>();
        String postContent = ApiSigner.buildQuery(tmpParas);
        try {
            byte[] urlBytes = postContent.getBytes("UTF-8");
            paramsPost.put("rqbody", Encoder.encode(urlBytes, urlBytes.length));
            com.jady.retrofitclient.a_2.a("zalrivoService.php", paramsPost, callback);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * <pre>
     * 删除商城订单  -> 接口命令=12301
     * </pre>
     *
     */
    public static void deleteOrder (String orderCode, com.jady.retrofitclient.a.a_2 callback){
        Map<String, String> tmpParas = new HashMap<>();
        tmpParas.put("cmd", String.valueOf(12301));
        // Same fields as the lookups above, but without lag.
        tmpParas.put("appCode", "DiagAP");
        tmpParas.put("orderCode", orderCode);
        tmpParas.put("ck", ApiSigner.sign(tmpParas));

        Logger.debug(TAG, "----------tmpParas=" + tmpParas.keySet());

        Map<String, Object> paramsPost = new HashMap<>();
        String postContent = ApiSigner.buildQuery(tmpParas);
        try {
            byte[] urlBytes = postContent.getBytes("UTF-8");
            paramsPost.put("rqbody", Encoder.encode(urlBytes, urlBytes.length));
            com.jady.retrofitclient.a_2.a("zalrivoService.php", paramsPost, callback);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * <pre>
     * 更新商城订单状态  -> 接口命令=2302
     * </pre>
     *
     */
    public static void updateOrderStatus (String email,String password, String orderCode,
                                          String orderStatus, com.jady.retrofitclient.a.a_2 callback){
        Map<String, String> tmpParas = new HashMap<>();
        tmpParas.put("cmd", String.valueOf(2302));
        tmpParas.put("token", getToken());
        tmpParas.put("pwd",  ApiSigner.encryptPassword(email, password));
        tmpParas.put("orderCode", orderCode);
        // orderStatus is sent as given, alongside the token and the password hash.
        tmpParas.put("orderStatus", orderStatus);
        tmpParas.put("ck", ApiSigner.sign(tmpParas));

        Logger.debug(TAG, "----------tmpParas=" + tmpParas.keySet());

        Map<String, Object> paramsPost = new HashMap<>();
        String postContent = ApiSigner.buildQuery(tmpParas);
        try {
            byte[] urlBytes = postContent.getBytes("UTF-8");
            paramsPost.put("rqbody", Encoder.encode(urlBytes, urlBytes.length));
            com.jady.retrofitclient.a_2.a("zalrivoService.php", paramsPost, callback);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * <pre>
     * 取消订单  -> 接口命令=1302
     * </pre>
     *
     */
    public static void cancelOrder (String email,String password, String orderCode,
                                    com.jady.retrofitclient.a.a_2 callback){
        Map<String, String> tmpParas = new HashMap<>();
        // Sends the fields of updateOrderStatus minus orderStatus, plus lag.
        tmpParas.put("cmd", String.valueOf(1302));
        tmpParas.put("lag", LanguageManager.getNormalizedLanguage());
        tmpParas.put("pwd",  ApiSigner.encryptPassword(email, password));
        tmpParas.put("token", getToken());
        tmpParas.put("orderCode", orderCode);
        tmpParas.put("ck", ApiSigner.sign(tmpParas));

        Logger.debug(TAG, "----------tmpParas=" + tmpParas.keySet());

        Map<String, Object> paramsPost = new HashMap<>();
        String postContent = ApiSigner.buildQuery(tmpParas);
        try {
            byte[] urlBytes = postContent.getBytes("UTF-8");
            paramsPost.put("rqbody", Encoder.encode(urlBytes, urlBytes.length));
            com.jady.retrofitclient.a_2.a("zalrivoService.php", paramsPost, callback);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * One order line as Gson serializes it. The four String fields become the JSON keys code,
     * proBuyType, year and proSerialNo, so renaming a field changes what the server receives.
     */
    static class OrderListBean {
        OrderListBean() {
        }

        OrderListBean(MinOrderEntity minOrderEntity, String serialNo) {
            this.code = minOrderEntity.getMinSaleUnitEntity().getCode();
            // proBuyType is 2 when the sale unit has no valid date (null or empty) and 1 when it
            // has one. For example, a unit with an empty validDate and getNum() of 3 gives
            // proBuyType 2 and year 3.
            this.proBuyType = minOrderEntity.getMinSaleUnitEntity().getValidDate() == null ||
                    TextUtils.isEmpty(minOrderEntity.getMinSaleUnitEntity().getValidDate()) ? "2" : "1";
            this.year = String.valueOf(minOrderEntity.getNum());
            // Every line built by buildOrderJson gets the same serial number passed in by
            // submitOrder.
            this.proSerialNo = serialNo;
        }

        String code;
        String proBuyType;
        String year;
        String proSerialNo;
    }

    /**
     * Maps each entity to one OrderListBean in list order and serializes the list. Two entities
     * give a JSON array of two objects, an empty list gives [], and a null list throws in the
     * loop.
     */
    private static String buildOrderJson(ArrayList<MinOrderEntity> minOrderEntities, String serialNo) {
        ArrayList<OrderListBean> orderBeans = new ArrayList<>();
        for (MinOrderEntity minOrderEntity : minOrderEntities) {
            orderBeans.add(new OrderListBean(minOrderEntity, serialNo));
        }
        Gson gson = new Gson();
        String json = gson.toJson(orderBeans);
        // The full JSON is logged at info level, unlike the key-only debug logs in the request
        // methods.
        Logger.info(TAG, json);
        return json;
    }
}
