/*
 * Reports the version strings of four native libraries. Each static getter forwards to an instance
 * native method on the shared instance object, so callers need no object of their own.
 */
package com.zalrivo.mobvdt200.jnilibs.libinfo;

public class LibInfoForJni {

    /**
     * Created when the class loads; every static getter calls through it, so reassigning it
     * changes the object all four native calls are made on.
     */
    public static LibInfoForJni instance = new LibInfoForJni();

    /**
     * 获取public function版本号
     * @return public function版本号
     */
    public static String getLibVersion4PubFunction() {
        return instance.JniGetLibVersion4PubFunction();
    }

    /**
     * 获取Comm lib版本号
     * @return Comm lib版本号
     */
    public static String getLibVersion4Comm() {
        return instance.JniGetLibVersion4Comm();
    }

    /**
     * 获取diagdas lib版本号
     * @return diagdas.lib版本号
     */
    public static String getLibVersion4DiagDas() {
        return instance.JniGetLibVersion4DiagDas();
    }

    /**
     * 获取autoVin lib版本号
     * @return autoVin版本号
     */
    public static String getLibVersion4AutoVin() {
        return instance.JniGetLibVersion4AutoVin();
    }

    public native String JniGetLibVersion4PubFunction();

    public native String JniGetLibVersion4Comm();

    public native String JniGetLibVersion4DiagDas();

    public native String JniGetLibVersion4AutoVin();
}
