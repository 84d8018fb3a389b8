/*
 * Produces request signatures as an MD5 hex digest of parameter values and joins parameters into a
 * query string.
 */
package com.zalrivo.mobvdt200.remote.common;

import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.utils.StringMd5Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ApiSigner {

    public static String getSignSuffix(){
        return "ZalrivoMall";
    }

    /**
     * sign:签名
     *
     * @param params
     * @return String HexMd5
     */
    public static String sign(Map<String, String> params) {
        // A null map yields an empty string, not a digest.
        if(params == null) return "";
        String md5Hex ;
        Object[] keys = params.keySet().toArray();
        // Values are joined in sorted key order, with keys left out and null values skipped, and
        // then the fixed suffix is added. For example, {b="2", a="1"} gives "12ZalrivoMall", which
        // is then hashed.
        Arrays.sort(keys);
        StringBuffer sb = new StringBuffer();
        String value;
        for (Object key : keys) {
            value = params.get(key);
            if (value == null) continue;
            try {
                sb.append(new String(value.getBytes(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {}
        }
        sb.append(getSignSuffix());
        String parm =sb.toString();
        Logger.d("Api","----------parm=" + parm);
        md5Hex = StringMd5Util.md5Hex(parm);
        Logger.d("Api","----------MD5=" + md5Hex);
        return md5Hex;
    }

    public static String toQueryString(Map<String, String> params){
        // Pairs follow the map's iteration order, not the sorted order that sign uses. The map
        // needs at least one entry, since an empty one makes keys.get(-1) throw.
        List<String> keys = new ArrayList<String>(params.keySet());
        StringBuilder query = new StringBuilder();
        String key;
        for (int i = 0; i < keys.size() - 1; i++) {
            key = keys.get(i);
            query.append(appendParam(key, params.get(key), true)).append("&");
        }
        // The last pair is added outside the loop so no trailing & remains, giving "a=1&b=2" for
        // two entries.
        key = keys.get(keys.size() - 1);
        query.append(appendParam(key, params.get(key), true));
        return query.toString();
    }

    private static String appendParam(String name, String value ,boolean encoding) {
        StringBuilder param = new StringBuilder();
        param.append(name).append("=");
        if (encoding) {
            try {
                param.append(value);
            } catch (Exception ignored) {
                param.append(value);
            }
        } else {
            param.append(value);
        }
        return param.toString();
    }
}
