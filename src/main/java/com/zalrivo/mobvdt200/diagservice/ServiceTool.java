/*
 * Holds the selected service function id in one static field that the service screens share; it
 * starts at 101, and every get and set is logged.
 */
package com.zalrivo.mobvdt200.diagservice;

import com.zalrivo.common.util.log.Logger;

public class ServiceTool {
    private static int functionId = 101;

    public static void setFunctionId(int functionId) {
        ServiceTool.functionId = functionId;
        Logger.log("ServiceTool", "设置Service functionid= " + functionId);
    }

    public static int getFunctionId() {
        Logger.log("ServiceTool", "获取到的Service functionid=" + functionId);
        return functionId;
    }
}
