/*
 * Bundles three Class references, named for a UI class, a Java interface and a JNI interface, that
 * are given together at construction and read back through getters. Only uiClass has a setter, so
 * the other two keep their constructed values.
 */
package com.zalrivo.mobvdt200.diagnose.ui.bean;

public class FunctionUiBean {
    private Class<?> uiClass;
    private Class<?> javaInterfaceClass;
    private Class<?> jniInterfaceClass;

    public FunctionUiBean(Class<?> uiClass, Class<?> javaInterfaceClass, Class<?> jniInterfaceClass) {
        this.uiClass = uiClass;
        this.javaInterfaceClass = javaInterfaceClass;
        this.jniInterfaceClass = jniInterfaceClass;
    }

    public Class<?> getUiClass() {
        return uiClass;
    }

    public void setUiClass(Class<?> uiClass) {
        this.uiClass = uiClass;
    }

    public Class<?> getJavaInterfaceClass() {
        return javaInterfaceClass;
    }

    public Class<?> getJniInterfaceClass() {
        return jniInterfaceClass;
    }
}
