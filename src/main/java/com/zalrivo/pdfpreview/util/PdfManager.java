/*
 * Single shared entry point that builds PDF reports on a background thread. Each generate method
 * fills a report builder, stores it in currentReport and calls runInBackground. runInBackground
 * takes currentReport and reportType as they are at that moment, clears reportType, and starts a
 * thread that loads the font, calls generate and always ends in finish. finish resets
 * currentReport, WorkInfo and the PageEventHandler title, then passes the result to the
 * ResultListener on that worker thread.
 */
package com.zalrivo.pdfpreview.util;

import android.content.Context;
import android.util.Log;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.BaseFont;
import com.zalrivo.pdfpreview.R;
import com.zalrivo.pdfpreview.model.CompletionListener;
import com.zalrivo.pdfpreview.model.PdfTableInfo;
import com.zalrivo.pdfpreview.model.PdfTemplate;
import com.zalrivo.pdfpreview.model.ShopInfo;
import com.zalrivo.pdfpreview.model.WorkInfo;
import com.zalrivo.pdfpreview.report.GridTableSection;
import com.zalrivo.pdfpreview.report.ImageSection;
import com.zalrivo.pdfpreview.report.PageEventHandler;
import com.zalrivo.pdfpreview.report.ReportBuilder;
import com.zalrivo.pdfpreview.report.ReportHeaderSection;
import com.zalrivo.pdfpreview.report.SectionReport;
import com.zalrivo.pdfpreview.report.TroubleReport;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class PdfManager {
    private final static PdfManager instance;

    private Context context;
    private PdfTemplate statusListener = null;
    private ResultListener resultListener = null;
    private ReportBuilder currentReport;
    private BaseFont baseFont = null;
    private String reportType;

    /**
     * Each call replaces the stored context with the application context, so the singleton holds
     * no reference to the Activity or other context that was passed in.
     */
    public static PdfManager getInstance(final Context context) {
        instance.context = context.getApplicationContext();
        return instance;
    }

    static {
        instance = new PdfManager();
    }

    public void generateReport(final String reportName, final ArrayList<String> headings,
                               float[] headingWidths,
                               final ArrayList<String> cellText, int[] cellAlignments,
                               final String shopCountry, final String shopCode, final String fileName,
                               CompletionListener completionListener) {
        // Work info is loaded on the calling thread before the report is built, and finish clears
        // it after the run.
        WorkInfo.queryWorkInfoData(context);

        ShopInfo shopInfo = new ShopInfo();
        shopInfo.setShopCode(shopCode);
        shopInfo.setShopCountry(shopCountry);

        // The TroubleReport layout is used only when the headings contain all of Code, Status and
        // Description. Null headings, or any one of the three missing, fall back to the grid
        // table.
        if(headings==null||!headings.contains("Code")||!headings.contains("Status")
                ||!headings.contains("Description")){
            final GridTableSection report = new GridTableSection(this.context, shopInfo, fileName,
                    headings, cellText, headingWidths);
            report.setVehicleInfo(completionListener);
            report.setReportName(reportName);
            report.setAlignments(cellAlignments);
            this.currentReport = report;
        }else{
            final TroubleReport report = new TroubleReport(this.context, shopInfo, fileName,
                    headings, cellText);
            report.setReportName(reportName);
            report.setVehicleInfo(completionListener);
            this.currentReport = report;
        }


        //start generating the report
        this.runInBackground();
    }

    public void generateListReport(final String title, 
    		final ArrayList<String> headings, final ArrayList<String> values,
    		final ArrayList<Integer> headingsCount,
    		final ArrayList<String> cellText, float[] headingWidths, final ArrayList<String> sCellText,
        final ArrayList<Integer> rowsCount, final ArrayList<Integer> sRowsCount,
    		int[] cellAlignments, final String shopCountry, final String shopCode, final String fileName) {
        WorkInfo.queryWorkInfoData(context);
    	
        ShopInfo shopInfo = new ShopInfo();
        shopInfo.setShopCode(shopCode);
        shopInfo.setShopCountry(shopCountry);
        
    	// The caller's lists and width array are stored by reference, not copied as
    	// generateImageReport does.
    	this.currentReport = new SectionReport(this.context, shopInfo, fileName);
    	SectionReport sectionReport=(SectionReport)this.currentReport;
    	sectionReport.setTitle(title);
    	sectionReport.headings=headings;
    	sectionReport.values=values;
    	sectionReport.columnCounts=headingsCount;
    	sectionReport.columnHeaders=cellText;
    	sectionReport.columnWidths=headingWidths;
    	sectionReport.cellTexts=sCellText;
    	sectionReport.rowCounts=rowsCount;
    	sectionReport.rowCellCounts=sRowsCount;
        this.runInBackground();
    }

    
    /**
	 * 根据图片列表，生成pdf文件
	 * @param images 图片路径列表
	 */
	public void generateImageReport(final ArrayList<String> images, final String shopCountry,
                                    final String shopCode, final String fileName,
                                    CompletionListener completionListener) {
		// A null list starts no thread, so no result is ever delivered for this call.
		if (images == null) {
			return;
		}
        WorkInfo.queryWorkInfoData(context);
		// The paths are copied, so changes the caller makes to its own list after this call do not
		// reach the report.
		final ArrayList<String> imagesCopy= new ArrayList<>();
		imagesCopy.addAll(images);

        ShopInfo shopInfo = new ShopInfo();
        shopInfo.setShopCode(shopCode);
        shopInfo.setShopCountry(shopCountry);

		final ImageSection report = new ImageSection(this.context, shopInfo, fileName);
        report.setVehicleInfo(completionListener);
		report.setImagePaths(imagesCopy);

		//start generating the report
		this.currentReport = report;
        this.runInBackground();
	}
	/**
     * 设置状态监听器
     * @param listener -状态监听器
     */
   public void setStatusListener(final PdfTemplate listener){
    	this.statusListener=listener;
    }

    /**
     * 生成胎压报表
     */
    public void generateTpmsReport(String reportName, PdfTableInfo pdfTableInfo){
        WorkInfo.queryWorkInfoData(context);

        // No shop code or country is set for this report.
        ShopInfo shopInfo = new ShopInfo();
        final ReportHeaderSection report = new ReportHeaderSection(this.context, shopInfo, pdfTableInfo);
        report.setTitle(reportName);
        this.currentReport=report;

        // Only this report sets a type. It is passed to generate and cleared when the run starts.
        reportType="tpmsreport";
        this.runInBackground();
    }

    /**
     * Builds the template report with SectionReport: one section headed by the template's title
     * and subtitle, with sectionNames as the column headers and sectionItems filled under them
     * row by row (the last row may be short). Without section names no table is drawn.
     */
    public void generateTemplateReport(PdfTemplate template) {
        WorkInfo.queryWorkInfoData(context);

        ArrayList<String> names = template.getSectionNames() == null
                ? new ArrayList<String>() : template.getSectionNames();
        ArrayList<String> items = template.getSectionItems() == null
                ? new ArrayList<String>() : template.getSectionItems();
        // Each row takes up to columnCount items, so 3 names and 7 items give rowCellCounts 3, 3
        // and 1 and a row count of 3. Every column gets the same width.
        int columnCount = names.size();
        ArrayList<Integer> rowCellCounts = new ArrayList<Integer>();
        float[] columnWidths = null;
        if (columnCount > 0) {
            columnWidths = new float[columnCount];
            Arrays.fill(columnWidths, 1f);
            for (int i = 0; i < items.size(); i += columnCount) {
                rowCellCounts.add(Math.min(columnCount, items.size() - i));
            }
        }

        // Output always goes to the shared Constants.tempPdfFile path, so each template report
        // overwrites the previous one.
        SectionReport report = new SectionReport(this.context, new ShopInfo(), Constants.tempPdfFile);
        report.setTitle(template.getTitle());
        report.headings = new ArrayList<String>(Collections.singletonList(template.getTitle()));
        report.values = new ArrayList<String>(Collections.singletonList(template.getSubtitle()));
        report.columnCounts = new ArrayList<Integer>(Collections.singletonList(columnCount));
        report.columnHeaders = names;
        report.columnWidths = columnWidths;
        report.cellTexts = items;
        report.rowCounts = new ArrayList<Integer>(Collections.singletonList(rowCellCounts.size()));
        report.rowCellCounts = rowCellCounts;
        this.currentReport = report;
        this.runInBackground();
    }

	/**
	 * 后台线程运行
	 */
	private void runInBackground() {
		// Each call starts a thread with the report and report type taken at the time of the call.
		// The shared baseFont field is still used by every thread.
		final ReportBuilder report = currentReport;
		final String type = reportType;
		reportType = null;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// result stays false if loadFont or generate throws, and finish runs in every
				// case, so each started run produces exactly one callback.
				boolean result=false;
				try {
					loadFont();
					result=report.generate(baseFont,type);
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					finish(result);
				}
			}
		}).start();
	}
    /**
     * With Constants.fontReload true the font is rebuilt on every run; otherwise the first loaded
     * font is kept. fontLocalType 1, 2 and 8 use DroidSansFallback, 9 uses NanumGothic and 6 uses
     * the dejavusans resource, each with Identity-H. Every other value uses Times-Roman with
     * Cp1252.
     */
    public void loadFont(){
	        if(Constants.fontReload){
	            baseFont=null;
	        }
	        if(null==baseFont){
	        try {
	        	Log.d("PdfManager", "Constant.fontLocalType:"+Constants.fontLocalType);
	        	switch (Constants.fontLocalType) {
				case 5:
	        	case 0:
	        	case 3:
	        	case 4:
	        	case 7:
	        	case 10:
	        	case 11:
	        	case 13:
	        	case 12:
				    baseFont = BaseFont.createFont("Times-Roman" ,"Cp1252", false);
				    break;
				case 1:
				case 2:
				case 8:
				    baseFont = BaseFont.createFont("assets/fonts/DroidSansFallback.ttf","Identity-H",false);
				    break;
				case 6:
                    baseFont = BaseFont.createFont(context.getResources().getString(R.raw.dejavusans),
                            "Identity-H", true);
				    break;
				case 9:
				    baseFont = BaseFont.createFont("assets/fonts/NanumGothic.ttf","Identity-H",false);
				    break;
				default:
					baseFont = BaseFont.createFont("Times-Roman" ,"Cp1252", false);
					break;
				}
	        } catch (DocumentException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	            // 所选字体加载失败时退回默认字体
	            if(null==baseFont){
	                try {
	                    baseFont = BaseFont.createFont("Times-Roman" ,"Cp1252", false);
	                } catch (DocumentException e) {
	                    e.printStackTrace();
	                } catch (IOException e) {
	                    e.printStackTrace();
	                }
	            }
	    }
    }
    public interface ResultListener{
        /**
         * 结果监听
         * @param state - 结果是否成功
         */
        void onResult(boolean state);
    }

    public void setResultListener(final ResultListener listener){
        // A null listener is ignored, so the previous listener cannot be removed through this
        // method and keeps getting results.
        if(null!=listener){
            this.resultListener=listener;
        }
    }

    /**
     * Runs on the worker thread, so onResult is called there rather than on the main thread, and a
     * listener that updates views has to post back to the main thread.
     */
    private void finish(boolean result) {
		this.currentReport = null;
        WorkInfo.clearWorkInfo();
        PageEventHandler.defaultTitle=null;
        if(null!=this.resultListener)
            this.resultListener.onResult(result);
	}
}
