/*
 * Supplies the request helpers that Api uses. sign builds the ck checksum from sorted field values
 * plus an app code, and encryptPassword returns an MD5 hex of the password after replacing a few
 * characters. buildQuery joins the fields into key=value&key=value text. sign and buildQuery read
 * the same map in different orders: sorted keys for the hash and map iteration order for the
 * query.
 */
package com.zalrivo.mobvdt200.remote.api;

import android.text.TextUtils;

import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.utils.StringMd5Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ApiSigner {

    /**
     * Fixed suffix appended to every signature string, so changing it changes every ck.
     */
    public static String getAppCode() {
        return "ZalrivoMall";
    }

    public static String sign(Map<String, String> data) {
        if (data == null) {
            return "";
        }

        // Keys sort in natural String order, and only their values are concatenated, with no keys
        // or separators. For example, cmd=2502, lag=en, soft=a and ver=1 are hashed as 2502ena1
        // followed by getAppCode().
        Object[] array = data.keySet().toArray();
        Arrays.sort(array);
        StringBuffer sb = new StringBuffer();
        for (Object key : array) {
            String currentValue = data.get(key);
            // A field put with null contributes nothing to the hash.
            if (currentValue == null) {
                continue;
            }

            try {
                // Decodes the value's default-charset bytes as UTF-8. Android's default charset is
                // UTF-8, so the value comes back unchanged; on failure it is dropped from the
                // hash.
                sb.append(new String(currentValue.getBytes(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
            }
        }
        sb.append(getAppCode());
        String param = sb.toString();
        Logger.debug("Api", "----------parm="+Arrays.toString(array));
        String signature = StringMd5Util.md5Hex(param);
        Logger.debug("Api", "----------MD5="+signature);
        return signature;
    }


    /**
     * 转义特殊字符后返回密码的MD5值，密码为空时返回null
     */
    public static String encryptPassword(String email, String password) {
        if (TextUtils.isEmpty(password)) {
            return null;
        }
        return StringMd5Util.md5Hex(escape(password));
    }

    /**
     * 替换密码中的单引号、双横线、星号和小于号
     */
    private static String escape(String source) {
        if (source == null) {
            return null;
        }
        // Replacements run in sequence: an apostrophe becomes a left single quote, each -- becomes
        // two full-width hyphens, * becomes a multiplication sign and < becomes &lt;.
        return source.replaceAll("\\'", "\u2018").replaceAll("\\-\\-", "\uFF0D\uFF0D").replaceAll("\\*", "\u00D7").replaceAll("<","&lt;");
    }

    /**
     * 将参数拼接为 key=value&key=value 形式的字符串
     */
    public static String buildQuery(Map<String, String> params) {
        // Requires at least one entry, because the last key is read at index size-1.
        List<String> keys = new ArrayList<String>(params.keySet());
        StringBuilder query = new StringBuilder();
        // Every pair except the last gets a trailing &, so {cmd=2502, ver=1} yields
        // cmd=2502&ver=1, in the map's iteration order.
        for (int i = 0; i < keys.size() - 1; i++) {
            String key = keys.get(i);
            query.append(buildParam(key, params.get(key), true)).append("&");
        }
        String lastKey = keys.get(keys.size() - 1);
        query.append(buildParam(lastKey, params.get(lastKey), true));
        return query.toString();
    }

    /**
     * 单独的参数名与参数值拼成字符串
     */
    private static String buildParam(String key, String itemData, boolean isEncoder) {
        StringBuilder param = new StringBuilder();
        param.append(key).append("=");
        // Both branches append the value unchanged, with no URL encoding, so a value containing &
        // or = is written as is.
        if (isEncoder) {
            try {
                param.append(itemData);
            } catch (Exception e) {
                param.append(itemData);
            }
        } else {
            param.append(itemData);
        }
        return param.toString();
    }
}
