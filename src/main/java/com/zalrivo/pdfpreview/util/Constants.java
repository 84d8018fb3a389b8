/*
 * Holds the shared storage paths, all built on baseDir, and the font flags that
 * PdfManager.loadFont reads on every report run.
 */
package com.zalrivo.pdfpreview.util;

public class Constants {
    public static int fontLocalType = -1;
    public static boolean fontReload = true;
    public static String baseDir =
            StorageUtils.getRootPath()
                    + "/Android/data/com.zalrivo.mobvdt200/files";
    /**
     * The final paths are computed once, at class initialization, from baseDir's value at that
     * time, so assigning baseDir later does not change them.
     */
    public static final String pdfDir = baseDir + "/DiagApScan/Data/PDF/";

    public static final String remarkFile = pdfDir + ".default_remark.xml";
    public static final String tempPdfFile = baseDir + "/DiagApScan/Data/PDF/.~tmp~/" +
            ".~~tmp~~.pdf";
    public static final String protechPdf=baseDir+"/DiagApScan/Data/.ptc/protech.pdf";
    public static final String tempPdf=baseDir+"/DiagApScan/Data/.ptc/temp.pdf";
    public static int flag=0;
    public static final String protechDir=baseDir+"/DiagApScan/Data/.ptc/";

}
