/*
 * Turns report data passed in the launching Intent into a PDF and then, depending on the launch
 * action, saves it, previews it or just closes. onCreate reads the action code and sets printType.
 * It then calls either initPrintView, which reads table or image data from extras, or
 * initReportView, which builds a PdfTemplate. Both store their input, set createPdfType, register
 * this activity as PdfManager's result listener and post createPdfMsg, so createPdf runs from the
 * main-thread message queue. PdfManager reports back through onResult, which uses printType to
 * pick the follow-up, delayed by runAfterLoading so the loading dialog stays up at least two
 * seconds.
 */
package com.zalrivo.mobvdt200.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zalrivo.basewidget.dialog.DialogFactory;
import com.zalrivo.basewidget.dialog.MessageDialog;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.pdfpreview.model.CompletionListener;
import com.zalrivo.pdfpreview.model.PdfTableInfo;
import com.zalrivo.pdfpreview.model.PdfTemplate;
import com.zalrivo.pdfpreview.report.PageEventHandler;
import com.zalrivo.pdfpreview.util.Constants;
import com.zalrivo.pdfpreview.util.FileUtils;
import com.zalrivo.pdfpreview.util.PdfManager;
import com.zalrivo.pdfpreview.util.PdfUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fields are filled from Intent extras by the init and read methods and later read by createPdf;
 * which group is filled depends on createPdfType.
 */
public class EntryActivity extends Activity implements PdfManager.ResultListener {
	//colNames, colWidths, colDatas pdfPath
	private ArrayList<String> colNames = null;
	private float[] colWidths = null;
	private ArrayList<String> colDatas = null;
	/**
	 * Column alignments, read by both the simple-table and the multi-table readers.
	 */
	private int[] alignments;
	private String pdfPath = null;
	private String pdfTitle;
	/**
	 * Every reader in initPrintView writes vinCode; createPdf passes this field, not its local of
	 * the same name, to PdfManager.
	 */
	private String vinCode;
	private PdfTemplate report;
	
	private PdfTemplate pendingReport;
	//tableHeadNames, tableHeadHelps, tableColsList, subTableTitles, subTableWidthPercents, subTableContents, subTableContentSizes, everyRowCounts
	private ArrayList<String> tableHeadNames = null, tableHeadHelps = null;
	private ArrayList<Integer> tableColsList = null;
	private ArrayList<String> subTableTitles = null;
	private float[] subTableWidthPercents = null;
	private ArrayList<String> subTableContents = null;
	private ArrayList<Integer> subTableContentSizes = null, everyRowCounts = null;
	
	private String menuPath;
	/**
	 * Selects the generator createPdf calls: 16, 17, 19 and 20 come from the createPdfType extra,
	 * 18 is forced by initReportView, and -1 means none chosen yet.
	 */
	private int createPdfType = -1;
	/**
	 * Selects the follow-up in onResult: 257 opens the save screen, 258 the preview, 260 closes
	 * and creates the temp file, and any other value just closes; onCreate overwrites it per
	 * action.
	 */
	private int printType = 0;
	private String carName;
	
	private MessageDialog loadingDialog;
	/**
	 * Time the loading dialog was last shown; runAfterLoading sets it to -1 once the dialog is
	 * dismissed, meaning no further waiting is needed.
	 */
	private long loadStartTime = 0;
	/**
	 * Minimum time in milliseconds the loading dialog stays up before onResult's follow-up runs.
	 */
	private int minLoadingMillis = 2000;
	
	private String printPdfTitle = null;
	private boolean needPrintPdfTitle = false;
	private boolean needPrintPath = true;
	private boolean needPrintVin = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Intent intent = getIntent();
			if(intent !=null){
				// These PdfUtils and PageEventHandler settings are static and set before the
				// switch, so every action below shares them.
				PdfUtils.setTestMode(intent.getBooleanExtra("pre_post_support", false));
				PdfUtils.setLocale(EntryActivity.this, intent.getStringExtra("Language"));
				int actionType = intent.getIntExtra("actionType",-1);
				PageEventHandler.defaultTitle=intent.getStringExtra("maxi_name");
				printType = 0;
				// Constants.flag is published as 0 here; only actions 0x0016 and 0x0018 overwrite
				// it with their printType, so the others leave it at 0.
				Constants.flag=printType;
				switch (actionType) {
					case 0x1111:
						carName="BMW";
						menuPath="menu1\\menu2\\menu3";
						// This action skips PDF creation and opens the save screen with the fixed
						// car name and menu path.
						openSaveFile();
						finish();
						break;
					case 0x0010:
						printType = 257;
						// A failure reading these extras is only logged, so the print view still
						// opens with whatever was read.
						try{
							carName=intent.getStringExtra("carName");
							menuPath=intent.getStringExtra("menuPath");
						}catch (Exception e){
							e.printStackTrace();
						}
						initPrintView();
						break;
					case 0x0012:
						printType = 258;
						try{
							carName=intent.getStringExtra("carName");
							menuPath=intent.getStringExtra("menuPath");
						}catch (Exception e){
							e.printStackTrace();
						}
						initPrintView();
						break;
					// Actions 0x0013, 0x0015 and 0x0016 read no car name or menu path, so those
					// fields stay null on the template path.
					case 0x0013:
						printType = 258;
						initReportView();
						break;
					case 0x0017:
						try{
							carName=intent.getStringExtra("carName");
							menuPath=intent.getStringExtra("menuPath");
						}catch (Exception e){
							e.printStackTrace();
						}
						printType = 257;
						initReportView();
						break;
					case 0x0015:
						printType = 259;
						initReportView();
						break;
					case 0x0016:
						printType = 260;
						Constants.flag=printType;
						initReportView();
						break;
					case 0x0018:
						try{
							carName=intent.getStringExtra("carName");
							menuPath=intent.getStringExtra("menuPath");
						}catch (Exception e){
							e.printStackTrace();
						}
						printType = 261;
						Constants.flag=printType;
						initReportView();
						break;
					// Unknown actions, including a missing actionType that defaults to -1, close
					// the activity at once.
					default:
						finish();
						break;
				}
			}
		} catch (Exception e) {
			// Any exception during setup just closes the activity, with no message to the user.
			finish();
		}
	}

	/**
	 * An unknown createPdfType closes the activity before the listener is registered or creation
	 * is queued, so createPdf never runs for it.
	 */
	private void initPrintView() {
		setContentView(R.layout.print_pdf_view);
		Intent intent = getIntent();
		createPdfType = intent.getIntExtra("createPdfType", -1);
		// Type 16 also stores the print-title and path/VIN flags; NEED_PRINT_PATH and
		// NEED_PRINT_VIN default to true when absent.
		if(createPdfType == 16){
			printPdfTitle = intent.getStringExtra("PRINT_PDF_TITLE");
			needPrintPdfTitle = intent.getBooleanExtra("NEED_PRINT_PDF_TITLE", false);
			needPrintPath = intent.getBooleanExtra("NEED_PRINT_PATH", true);
			needPrintVin = intent.getBooleanExtra("NEED_PRINT_VIN", true);
			readPathExtras(intent);
		}else if(createPdfType == 17) {
			readSimpleTableExtras(intent);
		}else if(createPdfType == 19){
			readMultiTableExtras(intent);
		}else if(createPdfType == 20){
			// table data is read from the intent when the pdf is created
		}else{
			finish();
			return;
		}
		// The listener is set before the message is posted because onResult is the only path by
		// which generation reports completion here.
		PdfManager.getInstance(this).setResultListener(this);
		// Posting instead of calling createPdf directly lets onCreate return before the loading
		// dialog is shown.
		uiHandler.sendEmptyMessage(createPdfMsg);
	}

	private void readSimpleTableExtras(Intent intent) {
		colNames = intent.getStringArrayListExtra("colNames");
		colWidths = intent.getFloatArrayExtra("width");
		colDatas = intent.getStringArrayListExtra("colDatas");
		alignments = intent.getIntArrayExtra("align");
		pdfTitle = intent.getStringExtra("pdfTitle");
		vinCode = intent.getStringExtra("vinCode");
	}

	private void readMultiTableExtras(Intent intent) {
		tableHeadNames = intent.getStringArrayListExtra("tablesHeadNameList");
		tableHeadHelps = intent.getStringArrayListExtra("tableHeadHelpList");
		tableColsList = intent.getIntegerArrayListExtra("tableColsList");
		subTableTitles = intent.getStringArrayListExtra("subTableTitle");
		subTableWidthPercents = intent.getFloatArrayExtra("subTableWidthPercents");
		subTableContents = intent.getStringArrayListExtra("subTablesContents");
		subTableContentSizes = intent.getIntegerArrayListExtra("subTablesContentSize");
		everyRowCounts = intent.getIntegerArrayListExtra("everyRowCount");
		vinCode = intent.getStringExtra("vinCode");
		pdfTitle = intent.getStringExtra("pdfTitle");
		alignments = intent.getIntArrayExtra("align");
	}

	private void readPathExtras(Intent intent) {
		pdfPath = intent.getStringExtra("path");
		vinCode = intent.getStringExtra("vinCode");
	}

	/**
	 * Reached either directly from onCreate for action 0x1111 or through runAfterLoading's worker
	 * thread for printType 257.
	 */
	private void openSaveFile() {
		Intent intent = new Intent(EntryActivity.this, SaveFileActivity.class);
		intent.putExtra("carName", carName);
		intent.putExtra("menuPath", menuPath);
		startActivity(intent);
		finish();
	}

	/**
	 * Message codes handled by uiHandler.
	 */
	private final int createPdfMsg = 4;
	private final int searchServerMsg = 6;

	/**
	 * Runs on the main thread from uiHandler. The loading dialog is shown first so its start time
	 * is recorded before generation begins. Each branch hands its stored data to one PdfManager
	 * generator, and the outcome arrives later through onResult.
	 */
	private void createPdf() {
		showLoading(getString(R.string.create_pdf));
		if (createPdfType == 17) {
			Intent intent = getIntent();
			// The local carName, vinCode and menuPath shadow the fields, so the call below needs
			// this. to pass the field values, while the CompletionListener gets fresh values from
			// the Intent.
			long diagnoseTime = intent.getLongExtra("diagnoseTime", -1);
			String year=intent.getStringExtra("year");
			String carName=intent.getStringExtra("carName");
			String model=intent.getStringExtra("model");
			String odometer=intent.getStringExtra("odometer");
			String vinCode=intent.getStringExtra("vinCode");
			String menuPath=intent.getStringExtra("menuPath");
			CompletionListener completionListener=new CompletionListener(diagnoseTime, year, carName,model, odometer,
					vinCode, menuPath);
			PdfManager.getInstance(this).generateReport(pdfTitle, colNames, colWidths, colDatas, alignments, this.vinCode,this.menuPath,Constants.tempPdfFile,completionListener);
		} else if (createPdfType == 16) {
			ArrayList<String> list = new ArrayList<>();
			// The image report takes a list of paths; here it holds only the single path read in
			// readPathExtras.
			list.add(pdfPath);
			Intent intent = getIntent();
			long diagnoseTime = intent.getLongExtra("diagnoseTime", -1);
			String year=intent.getStringExtra("year");
			String carName=intent.getStringExtra("carName");
			String model=intent.getStringExtra("model");
			String odometer=intent.getStringExtra("odometer");
			String vinCode=intent.getStringExtra("vinCode");
			String menuPath=intent.getStringExtra("menuPath");
			CompletionListener completionListener=new CompletionListener(diagnoseTime, year, carName,model, odometer,
					vinCode, menuPath);
			PdfManager.getInstance(this).generateImageReport(list,this.vinCode,this.menuPath,Constants.tempPdfFile,completionListener);
			list.clear();
		} else if (createPdfType == 18) {
			// The template report is generated from the report built in initReportView.
			if(report!=null){
				PdfManager.getInstance(this).generateTemplateReport(report);
			}
		} else if (createPdfType == 19) {
			PdfManager.getInstance(this).generateListReport(pdfTitle, tableHeadNames, tableHeadHelps, tableColsList, subTableTitles,
					subTableWidthPercents, subTableContents, subTableContentSizes, everyRowCounts,alignments,vinCode,menuPath,Constants.tempPdfFile);
		} else if (createPdfType == 20) {
			Intent intent = getIntent();
			PdfTableInfo pdfTableInfo = new PdfTableInfo();
			pdfTableInfo.setHeaders(intent.getStringArrayExtra("leftTopInfos"));
			pdfTableInfo.setRows(intent.getStringArrayExtra("rightTopInfos"));
			pdfTableInfo.setTableTitle(intent.getStringExtra("initialName"));
			pdfTableInfo.setFooter(intent.getStringExtra("finalName"));
			pdfTableInfo.setCaption(intent.getStringExtra("dtcNoName"));
			pdfTableInfo.setNote(intent.getStringExtra("initDtcNo"));
			pdfTableInfo.setUnit(intent.getStringExtra("finalDtcNo"));
			pdfTableInfo.setSource(intent.getStringExtra("customerEditName"));
			pdfTableInfo.setLabel(intent.getStringExtra("customerEdit"));
			pdfTableInfo.setWidths(intent.getFloatArrayExtra("customerWeight"));
			pdfTableInfo.setNames(intent.getStringArrayListExtra("initialList"));
			pdfTableInfo.setValues(intent.getStringArrayListExtra("finalList"));
			PdfManager.getInstance(this).generateTpmsReport(intent.getStringExtra("pdfTitle"), pdfTableInfo);
		}
	}


	/**
	 * The dialog is built once and reused; every call restarts loadStartTime, the reference point
	 * for runAfterLoading's minimum display time.
	 */
	private void showLoading(String msg) {
		if (loadingDialog == null) {
			loadingDialog = DialogFactory.createMessageDialog(EntryActivity.this,"", msg, false);
			loadingDialog.setCancelable(false);
		}
		loadingDialog.displayDialog(EntryActivity.this);
		loadStartTime = System.currentTimeMillis();
	}

	/**
	 * Runs runnable on a new thread once the loading dialog has been visible for at least
	 * minLoadingMillis. Example: a result 500 ms after showLoading schedules a one-shot Timer for
	 * 1500 ms, while a result after 2500 ms dismisses at once. After dismissal loadStartTime is
	 * -1, so later calls dismiss and run without waiting. It does nothing if the activity is
	 * finishing or no dialog exists.
	 */
	private void runAfterLoading(final Runnable runnable) {
		if (EntryActivity.this == null || EntryActivity.this.isFinishing()
				|| loadingDialog == null) {
			return;
		}
		if (loadStartTime == -1) {
			loadingDialog.dismiss();
			if (runnable != null) {
				new Thread(runnable).start();
			}
		} else {
			long cutTime = System.currentTimeMillis() - loadStartTime;
			if (cutTime < minLoadingMillis) {
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						// Cancelling inside the task ends the Timer's thread after this single
						// run.
						timer.cancel();
						// The dialog is dismissed on the UI thread; the runnable itself still goes
						// to a new thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (loadingDialog != null) {
									loadingDialog.dismiss();
									loadStartTime = -1;
									if (runnable != null) {
										new Thread(runnable).start();
									}
								}
							}
						});
					}
				}, minLoadingMillis - cutTime);
			} else {
				loadingDialog.dismiss();
				loadStartTime = -1;
				if (runnable != null) {
					new Thread(runnable).start();
				}
			}
		}
	}

	@Override
	public void onResult(boolean resultCode) {
		// A report that failed is neither saved nor previewed: the activity just closes.
		if (!resultCode) {
			finish();
			return;
		}
		// printType was fixed in onCreate, so the follow-up depends only on the launch action.
		switch (printType) {
			case 257:
				runAfterLoading(new Runnable() {
					@Override
					public void run() {
						openSaveFile();
					}
				});
				break;
			case 258:
				// Printing hands the made PDF on to the preview, whose share button sends it to a
				// print service; its return closes this activity (request 137).
				runAfterLoading(new Runnable() {
					@Override
					public void run() {
						Intent preview = new Intent(EntryActivity.this, PdfPreViewActivity.class);
						preview.putExtra("filepath", Constants.tempPdfFile);
						startActivityForResult(preview, 137);
					}
				});
				break;
			case 260:
				// Closes first, then makes sure Constants.tempPdf exists; any error while creating
				// it is ignored.
				finish();try {
					FileUtils.createFileIfMissing(Constants.tempPdf);
				} catch (Exception e) {
				}
				break;
			default:
				finish();
				break;
		}
	}

	/**
	 * Used by actions 0x0013 and 0x0015 through 0x0018. It always sets createPdfType to 18 and
	 * copies the extras into a new PdfTemplate. Each extra key feeds the setter on its line, so
	 * the launcher's keys and this mapping must change together.
	 */
	private void initReportView() {
		setContentView(R.layout.print_pdf_view);
		Intent intent = getIntent();
		if(intent!=null){
			createPdfType = 18;
			report=new PdfTemplate();
			report.setTitle(intent.getStringExtra("reportTitle"));
			report.setColumnNames(intent.getStringArrayExtra("technicianPrinted"));
			report.setRowNames(intent.getStringArrayExtra("customerRow"));
			report.setCellTexts(intent.getStringArrayExtra("titleRow"));
			report.setFooterTexts(intent.getStringArrayExtra("yearVinRow"));
			report.setLabelTexts(intent.getStringArrayExtra("makeLicenseRow"));
			report.setValueTexts(intent.getStringArrayExtra("modelOdometerRow"));
			report.setUnitTexts(intent.getStringArrayExtra("subModelColorRow"));
			report.setNoteTexts(intent.getStringArrayExtra("engineRow"));
			report.setSubtitle(intent.getStringExtra("statusTitle"));
			report.setImagePaths(intent.getStringArrayExtra("statusRow"));
			report.setFontNames(intent.getStringArrayExtra("notesRow"));
			report.setAuthor(intent.getStringExtra("dtcTitle"));
			report.setKeywords(intent.getStringArrayListExtra("dtc"));
			report.setLineTexts(intent.getStringArrayExtra("reportNameTime"));
			intent.getStringExtra("extra_data");
			
			report.setSectionItems(intent.getStringArrayListExtra("colDatas"));
			report.setSectionNames(intent.getStringArrayListExtra("colNames"));

			PdfManager.getInstance(this).setResultListener(this);
			uiHandler.sendEmptyMessage(createPdfMsg);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the preview started for printType 258 uses request code 137; its data is forwarded
		// with RESULT_OK, whatever the preview returned.
		if (requestCode == 137) {
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the dialog window from outliving the activity.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * creates the activity, and createPdf runs on the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Shows the loading dialog with the print-server text; no generation is started
				// for this message.
				case searchServerMsg:
					showLoading(getString(R.string.search_print_server));
					break;
				case createPdfMsg:
					createPdf();
					break;
				default:
					break;
			}
		}
	};
}
