/*
 * Maps a scanned path to a diagnostic type by its vehicle or service folder under the fixed root,
 * ignoring case, and builds a cache's base path from its data and sub directories.
 */
package com.zalrivo.mobvdt200.diagcache;

/**
 * 路径与Type相关
 */
public class DiagPaths {
    /**
     * 草图库固定文件夹（小写，与转为小写的路径比较）
     */
    private static final String DIR_ROOT = "/diagapscan";

    /**
     * 根据路径获取数据类型
     * @param scannedCarPath
     * @return 0: vehicle, 4: service, -1: 未知
     */
    public static int getDiagType(String scannedCarPath) {
        int result = -1;
        if (scannedCarPath == null || scannedCarPath.isEmpty()) {
            return result;
        }

        // Lowercasing lets "/DiagApScan/Vehicle/X" match and return 0; vehicle is tested before
        // service.
        scannedCarPath = scannedCarPath.toLowerCase();
        if (scannedCarPath.contains(DIR_ROOT + "/vehicle/")) {
            result = 0;
        } else if (scannedCarPath.contains(DIR_ROOT + "/service/")) {
            result = 4;
        }

        return result;
    }

    /**
     * 主专车路径格式
     *      数据目录 + 子目录 +"/"
     * @param cache
     * @return
     */
    public static String buildPath(DiagTypeCache cache) {
        return cache.getDataDir() + cache.getSubDir() + "/";
    }
}
