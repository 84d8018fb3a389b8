/*
 * Builds a datalogging record from a title, a reason, vehicle and contact fields and up to four
 * attachment files, then saves it locally or sends it to a server. Attachments collect in
 * attachPaths from the car info, a voice recorder, the camera and two external picker apps. Saving
 * copies them into a folder beside a zip, zips it, and writes the record, attachment rows and chat
 * rows through DataloggingDao. Sending uploads the zip and checks it by MD5 in completed(), then
 * asks DataLoggingServer to create the record; the reply reaches the main thread through
 * resultHandler. Executor, timer and worker threads report through uiHandler or resultHandler, and
 * a 30-second timer turns an unanswered save or send into a failure.
 */
package com.zalrivo.mobvdt200.datalogging;

import transfer.upload.listener.RecordStateListener;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrivo.basewidget.dialog.DialogFactory;
import com.zalrivo.common.LanguageManager;
import com.zalrivo.common.util.DeviceInfo;
import com.zalrivo.common.util.NumberUtils;
import com.zalrivo.common.util.StreamUtils;
import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.MobVdtApplication;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.base.BaseActivity;
import com.zalrivo.mobvdt200.bean.DataloggingAttachmentBean;
import com.zalrivo.mobvdt200.bean.DataloggingBean;
import com.zalrivo.mobvdt200.bean.DataloggingCarInfo;
import com.zalrivo.mobvdt200.bean.DataloggingChatBean;
import com.zalrivo.mobvdt200.database.DataloggingDao;
import com.zalrivo.mobvdt200.datalogging.callback.DataLogConnection;
import com.zalrivo.mobvdt200.datalogging.callback.DataLoggingServer;
import com.zalrivo.mobvdt200.datalogging.callback.PairResultCallback;
import com.zalrivo.mobvdt200.datalogging.media.AudioPlayer;
import com.zalrivo.mobvdt200.datalogging.media.DataloggingMedia;
import com.zalrivo.mobvdt200.datalogging.media.DataloggingTimeHelper;
import com.zalrivo.mobvdt200.datalogging.media.DataloggingUploader;
import com.zalrivo.mobvdt200.diagstate.DiagnoseLauncher;
import com.zalrivo.mobvdt200.diagnose.net.download.SmartUpdatePolicy;
import com.zalrivo.mobvdt200.jnilibs.datalog.DatalogForJni;
import com.zalrivo.mobvdt200.utils.AppConfig;
import com.zalrivo.mobvdt200.utils.AppPreferences;
import com.zalrivo.mobvdt200.utils.AppUtils;
import com.zalrivo.mobvdt200.utils.ExecutorManager;
import com.zalrivo.mobvdt200.utils.account.AccountManager;
import com.zalrivo.pdfpreview.util.PdfUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * The upload outcome arrives in completed or failed, and the server's creation reply in onResult
 * or onError. Handler.Callback serves uiHandler, and onClick serves every button and popup item.
 */
public class DataLoggingNewActivity extends BaseActivity
        implements RecordStateListener, MediaPlayer.OnCompletionListener, MediaRecorder.OnInfoListener,
        Handler.Callback, View.OnClickListener, PairResultCallback {
    /**
     * Static, so the counter is shared by every instance; buildZipName appends it so two zips made
     * in the same second get different names.
     */
    private static int fileSeq = 0;

    private CaptureTimerThread captureTimerThread;
    private RecordTimerThread recordTimerThread;
    /**
     * Loop counter for whichever timer thread runs; both thread classes reset and share it.
     */
    private int elapsedSeconds;
    /**
     * Shared stop flag: the capture thread leaves its loop, the playback thread skips its sleeps
     * so its loop runs out, and updateElapsedTimeText stops writing text.
     */
    private boolean stopTimer;
    /**
     * Caps both timer loops and is passed as 180 × 1000 = 180000 ms to the recorder.
     */
    private final int maxRecordSeconds = 180;
    /**
     * Seconds shown in the recording and playback time views; reset to 0 at each start.
     */
    private int elapsedTime;
    private LinearLayout startRecordLayout, stopRecordLayout;
    private LinearLayout button1Layout, button2Layout;
    private LinearLayout giveUpLayout;
    private View titleItem, titleVoiceItem;
    private TextView recordTimeView, recordStatusView, voiceTimeView, playTimeView;
    private RelativeLayout titleLayout;
    private ImageView recordChangeImage, divideImage;
    private LinearLayout attachLayout, attachContainer1, attachContainer2, attachContainer3,
            dataLayout;
    private TextView attachName1, attachName2, attachName3;
    private ImageView attachImage1, attachImage2, attachImage3, addButton;
    private ImageView attachDelete1, attachDelete2, attachDelete3;
    private TextView attachText;
    private MediaRecorder recorder;
    private AudioPlayer voiceManager;
    /**
     * voiceFile is the current recording; photoFile is the file the camera app was asked to write.
     */
    private File voiceFile, photoFile;
    /**
     * Set from voiceFile by showVoiceTitle and loaded by the play button.
     */
    private String recordPath;
    /**
     * Counts play presses; only the first starts playback, until RecordTimerThread ends and resets
     * it to 0.
     */
    private int startClickCount;
    private DataloggingCarInfo carInfo; // from car info
    private PopupWindow addPopup;
    private LinearLayout scanItem, pdfItem, photoItem, videoItem;
    /**
     * The stored record being edited, or the one saveDataloggingLocally later finds under this
     * form's uuid.
     */
    private DataloggingBean dataloggingBean;
    /**
     * Stored attachment rows of the edited record; row 0 is the zip, because saveAttachmentRecords
     * always inserts the zip row first.
     */
    private List<DataloggingAttachmentBean> attachments;
    private EditText titleEdit;
    private EditText contentEdit;
    private EditText shopEdit;
    private EditText telEdit;
    private EditText emailEdit;
    private EditText yearEdit;
    private EditText makeEdit;
    private EditText modelEdit;
    private EditText engineEdit;
    private EditText vinEdit;
    private Handler uiHandler;
    /**
     * Zip attachment row built by the most recent saveAttachmentRecords call.
     */
    private DataloggingAttachmentBean uploadAttachment;
    private File dataDir;
    /**
     * Folder holding each zip and the same-named folder its attachments are copied into.
     */
    private String dataRootPath = MobVdtApplication.dataPath + "/DiagApScan/datalogging/data/";
    private DataloggingDao dbHelper;

    /**
     * Starts with a slash, e.g. "/DATA_" plus timestamp and counter plus ".zip", so it can be
     * appended to a folder path.
     */
    private String zipName;
    /**
     * Remote path of the zip; completed() checks it by MD5, and the attachment rows store it.
     */
    private String serverPath;
    /**
     * Local zip path; the upload reads it and completed() compares it with the uploaded copy.
     */
    private String attachLocalPath;
    private String timeText;
    /**
     * Set false by onSendFailed so onPause saves the form silently even after a toolbar button was
     * used.
     */
    private boolean isSaveOk = true;
    private final String tag = "DataLoggingNewActivity";
    /**
     * Selects the success toast text: send when true, save when false.
     */
    private boolean isSendAction = true;
    /**
     * Row id from an insert or affected-row count from an update in saveDataloggingLocally; only a
     * value above 0 lets the zip be built.
     */
    private long savedRowIdLong = 0;
    private DataLoggingServer uploader;
    /**
     * Start guard for recording: only the first press after a reset starts a recorder.
     */
    private int recordStartCount = 0;
    /**
     * Id of the stored record in editing mode, -1 for a new form; updates, deletes and reply
     * handling target it.
     */
    private int dataloggingId = -1;
    /**
     * True while the form maps to a stored row, which is then updated instead of inserted.
     */
    private boolean isEditing = false;
    private ScrollView scrollView;
    private String carFolderName = "";
    /**
     * Identifies the form across saves and sends, so the record row is inserted only once.
     */
    private String uuid = null;
    private String dataloggingType, vciVersion, vciType, vciConnectType, diagDataType;
    private String language;
    private String diagVersion = "";
    /**
     * Index 0 is the primary attachment from the car info; the add paths stop adding once four
     * entries exist.
     */
    private ArrayList<String> attachPaths = new ArrayList<>();
    /**
     * Row id inserted by saveDataloggingRecord for a new form; onSendResult uses it when not
     * editing.
     */
    private long dataLogId = -1;
    private int scrollX = 0;
    private int scrollY = 0;
    /**
     * Opened from the send page, the screen only shows the record: fields are disabled and the
     * silent save is skipped.
     */
    private boolean isFromSendPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Offsets saved in onSaveInstanceState survive recreation; onWindowFocusChanged applies
        // them once the layout can scroll.
        if (savedInstanceState != null) {
            scrollX = savedInstanceState.getInt("scrollPositionX");
            scrollY = savedInstanceState.getInt("scrollPositionY");
        }
        dbHelper = DataloggingDao.getInstance();
        // Built on the main thread with this as Callback, so messages posted from timer and
        // executor threads run handleMessage on the UI thread.
        uiHandler = new Handler(this);
        Intent intent = getIntent();
        carInfo = (DataloggingCarInfo) intent.getSerializableExtra("dataloggingCarInfo");
        // No car info means a stored record is edited: the id extra (default 0) loads it, and its
        // own type, VCI and language values are kept rather than the current ones.
        if (carInfo == null) {
            isEditing = true;
            int dataLoggingId = intent.getIntExtra("dataLoggingId", 0);
            isFromSendPage = intent.getBooleanExtra("isFromSendPage",false);
            dataloggingBean = dbHelper.getDataloggingById(dataLoggingId);
            // When no row matches, these fields stay null and the form stays empty.
            if (dataloggingBean != null) {
                carFolderName = dataloggingBean.getCarFolderName();
                dataloggingType = dataloggingBean.getDataloggingType();
                vciVersion = dataloggingBean.getVciVersion();
                vciType = dataloggingBean.getVciType();
                vciConnectType = dataloggingBean.getVciConnectType();
                diagDataType = dataloggingBean.getDiagDataType();
                language = dataloggingBean.getLanguage();
                uuid = dataloggingBean.getUuid();
            }
        } else {
            // A new form takes the car details from the extra, the current app language and a
            // fresh random UUID.
            isEditing = false;
            carFolderName = carInfo.getCarFolderName();
            dataloggingType = carInfo.getDataloggingType();
            vciVersion = carInfo.getVciVersion();
            vciType = carInfo.getVciType();
            vciConnectType = carInfo.getVciConnectType();
            diagDataType = carInfo.getDiagDataType();
            language = LanguageManager.getCurrentLanguage();
            uuid = UUID.randomUUID().toString();
        }
        // mkdirs also creates missing parents; the zip and copy steps below expect this folder to
        // exist.
        dataDir = new File(dataRootPath);
        if (!dataDir.exists()) {
            dataDir.mkdirs();
        }
        // Car info fills first and a stored record then overwrites it; with car info only, its
        // default title goes in as a hint, which getTitleText uses while the field is empty.
        fillFormFromCarInfo(carInfo);
        if (dataloggingBean != null) {
            fillFormFromDatalogging(dataloggingBean);
        } else if (carInfo != null) {
            titleEdit.setHint(carInfo.getDefTitle());
        }
        applyReadOnlyMode();
        // Off the main thread, the datalog link is connected and the FTP, MD5 and attachment
        // servers are looked up, each only when not already known; server time is then synced so
        // currentTimestamp can convert local times.
        ExecutorManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setName("datalog");
                Logger.debug(tag, "datalog isConnected check");
                if (!DataLogConnection.getInstance().isConnected()) {
                    Logger.debug(tag, "datalog connectToSvr start");
                    DataLogConnection.getInstance().connect();
                }
                if (!DataloggingUploader.getInstance().isFtpServerOk()) {
                    DataloggingUploader.getInstance().queryFtpServer();
                }
                if (!DataloggingUploader.getInstance().isMd5ServerOk()) {
                    DataloggingUploader.getInstance().queryMd5Server();
                }
                if (!DataloggingUploader.getInstance().isAttachServerOk()) {
                    DataloggingUploader.getInstance().queryAttachServer();
                }
                DataloggingTimeHelper.getInstance().syncServerTime(DataLoggingNewActivity.this);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Offsets are read before the save so returning to the screen restores the same position.
        scrollX = scrollView.getScrollX();
        scrollY = scrollView.getScrollY();
        silentSaveIfNeeded();
    }

    // 用户未通过按钮离开时在后台保存
    private void silentSaveIfNeeded() {
        Logger.debug(tag, "silentSaveDatalogIfNeed isButtonClicked=" + isButtonClicked);
        // Saves in the background when the user left without a toolbar button, or when a failed
        // send left isSaveOk false; a form opened from the send page is never saved here.
        // Exceptions are only printed, since the screen may already be gone.
        if ((!isButtonClicked || !isSaveOk) && !isFromSendPage) {
            new Thread("silentSaveDatalog") {
                @Override
                public void run() {
                    try {
                        Logger.debug(tag, "silentSaveDatalogIfNeed  saveData");
                        // saveDataloggingLocally does nothing and returns false when there is
                        // neither title text nor hint.
                        saveDataloggingLocally();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    private void fillFormFromDatalogging(DataloggingBean bean) {
        if (bean != null) {
            // The id set here is what later updates, deletes and reply handling target.
            dataloggingId = bean.getId();
            // Row 0 is the zip, so the switch below matches no case for it; row 1 is the primary
            // attachment and rows 2 to 4 fill the three slots.
            attachments = dbHelper.listAttachments(dataloggingId);
            titleEdit.setText(bean.getTitle());
            contentEdit.setText(bean.getContent());
            yearEdit.setText(bean.getYear());
            makeEdit.setText(bean.getMake());
            modelEdit.setText(bean.getModel());
            engineEdit.setText(bean.getEngine());
            vinEdit.setText(bean.getVin());
            diagVersion = bean.getDiagVersion();
            shopEdit.setText(bean.getShopName());
            telEdit.setText(bean.getTel());
            emailEdit.setText(bean.getEmail());
            // Slots follow the delete buttons: row 2 goes to container 1, row 3 to container 3
            // with name 2, row 4 to container 2 with name 3. Rows 1 to 4 are also appended to
            // attachPaths in order, so it matches the stored list.
            for (int i = 0; i < attachments.size(); i++) {
                String attachName = DataloggingUploader.getFileName(
                        attachments.get(i).getLocalPath());
                String attachExt = DataloggingUploader.getFileExtension(
                        attachments.get(i).getLocalPath());
                switch (i) {
                    case 1:
                        attachText.setText(attachName);
                        attachPaths.add(attachments.get(i).getLocalPath());
                        break;
                    case 2:
                        String attach2Path = attachments.get(i).getLocalPath();
                        setAttachIcon(attachExt, attachImage1);
                        attachContainer1.setVisibility(View.VISIBLE);
                        attachName1.setText(attachName);
                        attachPaths.add(attach2Path);
                        break;
                    case 3:
                        String attach3Path = attachments.get(i).getLocalPath();
                        setAttachIcon(attachExt, attachImage2);
                        // Row 3 starts the second attachment line, so the divider and that line
                        // become visible.
                        divideImage.setVisibility(View.VISIBLE);
                        attachLayout.setVisibility(View.VISIBLE);
                        attachContainer3.setVisibility(View.VISIBLE);
                        attachName2.setText(attachName);
                        attachPaths.add(attach3Path);
                        break;
                    case 4:
                        String attach4Path = attachments.get(i).getLocalPath();
                        setAttachIcon(attachExt, attachImage3);
                        attachContainer2.setVisibility(View.VISIBLE);
                        attachName3.setText(attachName);
                        attachPaths.add(attach4Path);
                        break;
                }
            }
            // With four paths restored, the add button is hidden.
            refreshView();
        }
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.datalogging_main_new;
    }

    @Override
    protected void initViewAndEvents() {
        findViews();
        setClickListeners();
    }

    private void findViews() { // 初始化view
        setToolTitleTvText(AppUtils.getStringById(R.string.data_logging_new));
        setToolLeftTextResource(R.string.cancel);
        setToolRightImageResource(R.mipmap.datalogging_upload_selected);
        setToolRight2ImageResource(R.mipmap.save);
        titleEdit = findViewById(R.id.data_title);
        contentEdit = findViewById(R.id.data_befause);
        shopEdit = findViewById(R.id.data_constact);
        telEdit = findViewById(R.id.data_tel);
        emailEdit = findViewById(R.id.data_email);
        yearEdit = findViewById(R.id.data_year);
        makeEdit = findViewById(R.id.data_make);
        modelEdit = findViewById(R.id.data_model);
        engineEdit = findViewById(R.id.data_engine);
        vinEdit = findViewById(R.id.data_vin);
        // 设置VIN大写和字数
        InputFilter[] filters = {
                new InputFilter.AllCaps(),
                new InputFilter.LengthFilter(17),
        };
        // The filters upper-case the VIN as it is typed and cap it at 17 characters, the length of
        // a standard vehicle identification number.
        vinEdit.setFilters(filters);
        attachText = findViewById(R.id.data_attach);
        titleItem = findViewById(R.id.datalogging_title_item);
        titleVoiceItem = findViewById(R.id.datalogging_title_item_voice);
        button1Layout = findViewById(R.id.button1);
        button2Layout = findViewById(R.id.button2);
        recordChangeImage = findViewById(R.id.dl_record_change);
        giveUpLayout = findViewById(R.id.lg_giveup_button);
        startRecordLayout = findViewById(R.id.button3);
        stopRecordLayout = findViewById(R.id.button4);
        recordTimeView = findViewById(R.id.textView1);
        recordStatusView = findViewById(R.id.textView2);
        voiceTimeView = findViewById(R.id.textView3);
        playTimeView = findViewById(R.id.lg_textView1);
        titleLayout = findViewById(R.id.lg_title_layout);
        addButton = findViewById(R.id.datalogging_add_activate);
        // Image and name views are numbered one below their ids: attachImage1 shows the second
        // attachment, attachPaths index 1.
        attachImage1 = findViewById(R.id.data_attach_image2);
        attachImage2 = findViewById(R.id.data_attach_image3);
        attachImage3 = findViewById(R.id.data_attach_image4);
        attachDelete1 = findViewById(R.id.data_attach_delete1);
        attachDelete2 = findViewById(R.id.data_attach_delete2);
        attachDelete3 = findViewById(R.id.data_attach_delete3);
        attachName1 = findViewById(R.id.data_attach2);
        attachName2 = findViewById(R.id.data_attach3);
        attachName3 = findViewById(R.id.data_attach4);
        attachLayout = findViewById(R.id.dl_attach_layout);
        divideImage = findViewById(R.id.data_divide_image);
        attachContainer1 = findViewById(R.id.linearLayout_attach1);
        attachContainer2 = findViewById(R.id.linearLayout_attach2);
        dataLayout = findViewById(R.id.data_linearLayout);
        attachContainer3 = findViewById(R.id.linearLayout_attach3);

        scrollView = (ScrollView) findViewById(R.id.scrollView1);
        // AudioPlayer is a shared instance; setClickListeners registers this activity for its
        // completion event.
        voiceManager = AudioPlayer.getInstance();

    }

    private void setClickListeners() { // 设置点击事件
        button1Layout.setOnClickListener(this);
        button2Layout.setOnClickListener(this);
        addButton.setOnClickListener(this);
        recordChangeImage.setOnClickListener(this);
        giveUpLayout.setOnClickListener(this);
        startRecordLayout.setOnClickListener(this);
        stopRecordLayout.setOnClickListener(this);
        attachDelete1.setOnClickListener(this);
        attachDelete2.setOnClickListener(this);
        attachDelete3.setOnClickListener(this);
        // Playback end arrives in onCompletion, which posts message 256.
        voiceManager.setOnCompletionListener(this);
    }

    private void applyReadOnlyMode() { // view_only view 只可读取
        // All ten text fields are disabled and both save and send buttons hidden, so the record
        // can only be viewed.
        if (isFromSendPage) {
            titleEdit.setEnabled(false);
            contentEdit.setEnabled(false);
            yearEdit.setEnabled(false);
            makeEdit.setEnabled(false);
            modelEdit.setEnabled(false);
            engineEdit.setEnabled(false);
            vinEdit.setEnabled(false);
            shopEdit.setEnabled(false);
            telEdit.setEnabled(false);
            emailEdit.setEnabled(false);
            setToolRightVisible(View.INVISIBLE);
            setToolRight2Visible(View.INVISIBLE);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            // Scrolling here rather than in onCreate waits until the layout is drawn and the
            // scroll view has content to scroll.
            scrollView.scrollTo(scrollX, scrollY);
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Offsets are read from the live view, since they may have changed after the last onPause.
        scrollX = scrollView.getScrollX();
        scrollY = scrollView.getScrollY();
        outState.putInt("scrollPositionX", scrollX);
        outState.putInt("scrollPositionY", scrollY);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void clickToolLeftBt() {
        // Setting isButtonClicked stops the silent save in onPause, so Cancel discards unsaved
        // edits; stopTimer halts any recording or playback timer.
        isButtonClicked = true;
        hideKeyboard(titleEdit);
        stopTimer = true;
        finish();
    }

    /**
     * Save button: marks a button exit so onPause skips its silent save, then saveDraft validates
     * and saves on a worker thread.
     */
    @Override
    protected void clickToolRightBt2() {
        // 保存
        isButtonClicked = true;
        saveDraft();
    }

    @Override
    protected void clickToolRightBt() { // send
        isButtonClicked = true;
        // The car folder name becomes part of the server path, so a name failing
        // AppConfig.isValidName stops the send with a toast; then the title (typed or hint) and
        // the reason must be non-empty.
        if (AppConfig.isValidName(carFolderName)) {
            hideKeyboard(contentEdit);
            if (TextUtils.isEmpty(getTitleText())) {
                showErrorDialog(R.string.dl_title_isnull);
            } else if (TextUtils.isEmpty(contentEdit.getText().toString())) {
                showErrorDialog(R.string.dl_reason_isnull);
            } else {
                // Disabling the send button keeps a second tap from starting a parallel send while
                // this one runs.
                setToolRightEnable(false);
                isSendAction = true;
                showLoadingDialog(getResources().getString(R.string.data_sending));
                // A true sendAttachments result only means the upload started; its outcome arrives
                // later in completed or failed. When nothing could be sent, the record is stored
                // with status 0 and a failure goes to resultHandler.
                ExecutorManager.getInstance().getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        Thread.currentThread().setName("send-datalog");
                        Logger.debug(tag, "Thread send-datalog start");
                        if (!DataLogConnection.getInstance().isConnected()) {
                            Logger.debug(tag, "send-datalog connectToSvr");
                            DataLogConnection.getInstance().connect();
                        }
                        Logger.debug(tag, "send-datalog sendAttach");
                        if (!sendAttachments()) {
                            Logger.debug(tag, "sendAttach ===> Attach send failed");
                            saveDataloggingRecord(0);
                            if (resultHandler != null) {
                                Message notifyMsg = resultHandler.obtainMessage();
                                notifyMsg.obj = "附件发送失败。。。";
                                notifyMsg.what = MSG_CRT_DATALOG_FAILED;
                                resultHandler.sendMessage(notifyMsg);
                            }
                        }
                    }
                });
            }
        } else {
            Toast.makeText(this, R.string.send_datalogging_car_name_un_accord_rule,
                           Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The four popup items, linearLayout1 to 4, close the popup before opening their source;
        // linearLayout1 opens the image picker app.
        if (id == R.id.linearLayout1) {
            if (addPopup != null && addPopup.isShowing()) {
                addPopup.dismiss();
            }
            openShootPicker();
        } else if (id == R.id.linearLayout2) { // pdf
            if (addPopup != null && addPopup.isShowing()) {
                addPopup.dismiss();
            }
            openPdfPicker();
        } else if (id == R.id.linearLayout3) { // 拍照
            if (addPopup != null && addPopup.isShowing()) {
                addPopup.dismiss();
            }
            takePhoto();
        } else if (id == R.id.linearLayout4) { // 录音
            if (addPopup != null && addPopup.isShowing()) {
                addPopup.dismiss();
            }
            // The delayed scroll to the top brings the recording panel into view after the
            // visibility changes below have been laid out.
            if (uiHandler != null) {
                uiHandler.postDelayed(new Runnable() {
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_UP);
                    }
                }, 100L);
            }
            startRecording();
            // The add button hides while recording, and the record icon's animation starts; the
            // recording drawable must be an AnimationDrawable for the cast.
            addButton.setVisibility(View.GONE);
            recordChangeImage.setImageResource(R.drawable.recording);
            AnimationDrawable drawable = (AnimationDrawable) recordChangeImage.getDrawable();
            drawable.start();

        } else if (id == R.id.dl_record_change) { // 结束录制
            // Tapping the animated icon ends capture and shows the voice title bar with the
            // recorded length.
            showVoiceTitle();
        } else if (id == R.id.lg_giveup_button) { // 放弃
            // Give up and cancel delete the recording; button1 keeps it as an attachment through
            // finishRecording.
            discardRecording();
            showTitleMode();
        } else if (id == R.id.button1) { // 选择
            finishRecording();
            showTitleMode();
        } else if (id == R.id.button2) { // 取消
            showTitleMode();
            discardRecording();
        } else if (id == R.id.button3) { // 开始播放
            // Only the first press plays; RecordTimerThread resets the count when it ends, so
            // repeated taps do not start overlapping playback or timers.
            startClickCount++;
            stopTimer = false;
            if (startClickCount <= 1) {
                startRecordLayout.setVisibility(View.GONE);
                stopRecordLayout.setVisibility(View.VISIBLE);
                recordTimeView.setVisibility(View.VISIBLE);
                recordStatusView.setVisibility(View.VISIBLE);
                elapsedTime = 0;
                recordTimeView.setText("00:00");
                try {
                    voiceManager.loadFile(recordPath);
                    recordTimerThread = new RecordTimerThread();
                    recordTimerThread.start();
                    voiceManager.play();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (id == R.id.button4) { // 结束播放
            // The flag is set before the interrupt, so the woken timer thread sees it, posts no
            // more ticks and runs its counter out.
            stopTimer = true;
            recordTimerThread.interrupt();
            startRecordLayout.setVisibility(View.VISIBLE);
            stopRecordLayout.setVisibility(View.GONE);
            recordTimeView.setVisibility(View.GONE);
            recordStatusView.setVisibility(View.GONE);
            voiceManager.stopPlaying();
        } else if (id == R.id.datalogging_add_activate) { // 添加文件
            hideKeyboard(titleEdit);
            if (addPopup != null && addPopup.isShowing()) {
                addPopup.dismiss();
            } else {
                showAddPopup(addButton);
            }
        } else if (id == R.id.data_attach_delete1) { // x
            // Clearing the name frees that slot for addAttachmentToSlot; the second and third
            // delete also check whether the second row can be hidden.
            attachContainer1.setVisibility(View.GONE);
            removeAttachment(attachName1);
        } else if (id == R.id.data_attach_delete2) { // x
            attachContainer3.setVisibility(View.GONE);
            removeAttachment(attachName2);
            updateAttachLayout();
        } else if (id == R.id.data_attach_delete3) { // x
            attachContainer2.setVisibility(View.GONE);
            removeAttachment(attachName3);
            updateAttachLayout();
        }
    }

    @Override
    public void onCompletion(MediaPlayer arg0) {
        // The buttons reset in handleMessage; after finish uiHandler is null and the event is
        // dropped.
        if (uiHandler != null) {
            uiHandler.sendEmptyMessage(256);
        }
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {

    }

    public void saveDraft() {
        // Needs at least 20 MiB free (20 × 1024 × 1024 = 20,971,520 bytes), since saving copies
        // every attachment and builds a zip of them; then a title, typed or hint.
        if (SmartUpdatePolicy.getInstance().getFreeSpace() < 20 * 1024 * 1024) {
            Toast.makeText(getApplicationContext(),
                           getResources().getString(R.string.data_logging_save_nospace_note),
                           Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(getTitleText())) {
            showErrorDialog(R.string.dl_title_isnull);
        } else {
            // False here makes onSendSuccess show the saved text instead of the sent text.
            isSendAction = false;
            setToolRight2Enable(false);
            showLoadingDialog(getResources().getString(R.string.data_saving));
            ExecutorManager.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    Thread.currentThread().setName("save-datalog");
                    Logger.debug(tag, "Thread save-datalog start");
                    boolean res = false;
                    // The 30-second timer posts a failure to resultHandler unless handleMessage
                    // cancels it on 2002 or 2008 first.
                    startSendTimeout();
                    try {
                        res = saveDataloggingLocally();
                    } catch (Exception e) {
                        Logger.error(tag, "Exception=" + e.getMessage());
                    }
                    if (res) {
                        // Clearing isEditing makes onSendSuccess skip its status-1 update for a
                        // plain save; a later save finds the uuid in saveDataloggingLocally and
                        // switches back to editing.
                        isEditing = false;
                        if (uiHandler != null) {
                            uiHandler.sendEmptyMessage(2002);
                        }
                    } else {
                        if (uiHandler != null) {
                            uiHandler.sendEmptyMessage(2008);
                        }
                    }

                }
            });
        }
    }

    /**
     * Playback timer: adds one second to elapsedTime each second and posts 2009 for
     * recordTimeView, for at most 180 passes. While stopTimer is set it skips the sleep, so the
     * counter reaches 180 at once and the thread ends, resetting startClickCount to allow another
     * play.
     */
    class RecordTimerThread extends Thread { // 播放 timer
        @Override
        public void run() {
            elapsedSeconds = 0;
            while (elapsedSeconds < maxRecordSeconds) {
                if (!stopTimer) {
                    try {
                        Thread.sleep(1000);
                        elapsedTime = elapsedTime + 1;
                        if (!recordTimerThread.isInterrupted() && uiHandler != null) {
                            uiHandler.sendEmptyMessage(2009);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                elapsedSeconds = elapsedSeconds + 1;
            }
            startClickCount = 0;
            super.run();
        }
    }

    /**
     * Recording timer: ticks like the playback one but posts 2007 for playTimeView and leaves the
     * loop once stopTimer is set. Whether stopped or run out at 180 seconds, it posts 144, which
     * calls showVoiceTitle to stop the recorder.
     */
    class CaptureTimerThread extends Thread { // 录音 timer
        @Override
        public void run() {
            elapsedSeconds = 0;
            while (elapsedSeconds < maxRecordSeconds) {
                if (!stopTimer) {
                    try {
                        Thread.sleep(1000);
                        elapsedTime = elapsedTime + 1;
                        if (!captureTimerThread.isInterrupted() && uiHandler != null) {
                            uiHandler.sendEmptyMessage(2007);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    break;
                }
                elapsedSeconds = elapsedSeconds + 1;
            }
            if (uiHandler != null) {
                uiHandler.sendEmptyMessage(144);
            }
            super.run();
        }
    }

    /**
     * MediaRecorder.stop throws when no valid data was captured; that is caught so release still
     * runs, and clearing the field turns later calls into no-ops.
     */
    private void stopRecorder() {
        try {
            if (recorder != null) {
                recorder.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (recorder != null) {
            recorder.release();
        }
        recorder = null;
    }

    /**
     * The hide call is skipped when the input method is not active, while focus is cleared either
     * way.
     */
    private void hideKeyboard(EditText edt) { // 键盘
        InputMethodManager imm = (InputMethodManager) edt.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(edt.getApplicationWindowToken(), 0);
        }
        edt.clearFocus();
    }

    /**
     * Finds the first path containing the shown file name and removes it; in editing mode the copy
     * inside the zip folder, named after attachments row 0, is deleted too, so the next zip leaves
     * it out.
     */
    private void removeAttachment(TextView textView) {
        String attachName = textView.getText().toString();
        for (int i = 0; i < attachPaths.size(); i++) {
            if (attachPaths.get(i).contains(attachName)) {
                if (isEditing) {
                    String zipName = DataloggingUploader.getFileNameWithoutExtension(attachments.get(
                            0).getLocalPath());
                    String path = dataDir.toString() + "/" + zipName;
                    String fileName = DataloggingUploader.getFileName(attachPaths.get(i));
                    File deletedFile = new File(path + "/" + fileName);
                    if (deletedFile.exists()) {
                        deletedFile.delete();
                    }

                }
                // The loop stops after one removal because the indexes shift.
                attachPaths.remove(attachPaths.get(i));
                break;
            }
        }
        textView.setText("");
        refreshView();
    }

    /**
     * Only acts while fewer than three paths remain: the second row and its divider hide once both
     * of its containers are hidden.
     */
    private void updateAttachLayout() {
        if (attachPaths.size() < 3) {
            if (attachContainer3.getVisibility() == View.GONE
                    && attachContainer2.getVisibility() == View.GONE) {
                attachLayout.setVisibility(View.GONE);
                divideImage.setVisibility(View.GONE);
            } else {
                attachLayout.setVisibility(View.VISIBLE);
                divideImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Ends capture: stops the timer and recorder, keeps the file path for playback and copies the
     * last shown length into the voice bar. It can run twice, from the icon tap and from message
     * 144, and stopRecorder handles the second call.
     */
    private void showVoiceTitle() { // 结束录音
        stopTimer = true;
        stopRecorder();
        setRecordPathFromVoiceFile();
        voiceTimeView.setText(playTimeView.getText().toString());
        titleVoiceItem.setVisibility(View.GONE);
        titleItem.setVisibility(View.VISIBLE);
    }

    /**
     * Starts an external PDF picker by explicit component, passing the language, an action type
     * and the paths already attached. Results return to onActivityResult as request 137 under key
     * selectPDF; when the app is absent, a message dialog asks the user to install it.
     */
    private void openPdfPicker() {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.zalrivo.pdfpreview",
                                                  "com.zalrivo.pdfpreview.activity.EntryActivity"));
            intent.setAction(Intent.ACTION_MAIN);
            intent.putExtra("Language", LanguageManager.getCurrentLanguage());
            intent.putExtra("actionType", 20);
            intent.putStringArrayListExtra("already", attachPaths);
            startActivityForResult(intent, 137);
        } catch (ActivityNotFoundException anf) {
            String title = getResources().getString(R.string.message);
            String content = getResources().getString(R.string.class_not_find);
            content = getResources().getString(R.string.are_you_install_apk);
            DialogFactory.newConfirmBuilder(this, title, content, false,
                                                 new DialogInterface.OnClickListener() {
                                                     @Override
                                                     public void onClick(DialogInterface dialog,
                                                             int which) {
                                                         if (dialog != null) {
                                                             dialog.cancel();
                                                         }
                                                     }
                                                 }).show();
            anf.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the PDF picker but for the image picker app, with a "type" extra, request 136 and
     * result key selectImage.
     */
    private void openShootPicker() {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.zalrivo.shoot",
                                                  "com.zalrivo.shoot.activity.EntryActivity"));
            intent.setAction(Intent.ACTION_MAIN);
            intent.putExtra("Language", LanguageManager.getCurrentLanguage());
            intent.putExtra("type", 20);
            intent.putStringArrayListExtra("already", attachPaths);
            startActivityForResult(intent, 136);
        } catch (ActivityNotFoundException anf) {
            String title = getResources().getString(R.string.message);
            String content = getResources().getString(R.string.class_not_find);
            content = getResources().getString(R.string.are_you_install_apk);
            DialogFactory.newConfirmBuilder(this, title, content, false,
                                                 new DialogInterface.OnClickListener() {
                                                     @Override
                                                     public void onClick(DialogInterface dialog,
                                                             int which) {
                                                         if (dialog != null) {
                                                             dialog.cancel();
                                                         }
                                                     }
                                                 }).show();
            anf.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A new popup is built on each open; focus and outside touch let a tap elsewhere close it, and
     * the negative offsets shift it left and up from the add button's drop-down spot. Its four
     * items route back to onClick by id.
     */
    private void showAddPopup(View view) {
        int xPos, yPos;
        Rect visibleFrame = new Rect();
        view.getGlobalVisibleRect(visibleFrame);
        addPopup = new PopupWindow(this);
        View popupView = LayoutInflater.from(this).inflate(R.layout.datalogging_popwindow, null);
        addPopup.setContentView(popupView);
        addPopup.setFocusable(true);
        addPopup.setOutsideTouchable(true);
        addPopup.setWidth(AppUtils.dpToPxRounded(540));
        addPopup.setHeight(AppUtils.dpToPxRounded(137));
        ColorDrawable dw = new ColorDrawable(0x00000000);
        addPopup.setBackgroundDrawable(dw);
        xPos = AppUtils.dpToPxRounded(-106);
        yPos = AppUtils.dpToPxRounded(-162);
        addPopup.showAsDropDown(view, xPos, yPos);

        scanItem = popupView.findViewById(R.id.linearLayout1);
        pdfItem = popupView.findViewById(R.id.linearLayout2);
        photoItem = popupView.findViewById(R.id.linearLayout3);
        videoItem = popupView.findViewById(R.id.linearLayout4);
        scanItem.setOnClickListener(this);
        pdfItem.setOnClickListener(this);
        photoItem.setOnClickListener(this);
        videoItem.setOnClickListener(this);
    }

    /**
     * Resets the start guard so the next recording can begin, and deletes the captured file, which
     * was never added to attachPaths.
     */
    private void discardRecording() {
        recordStartCount = 0;
        stopRecorder();
        if (voiceFile != null) {
            if (voiceFile.exists()) {
                voiceFile.delete();
            }
        }
    }

    /**
     * Resets the start guard and stops the recorder, then turns the file into an attachment when
     * the conditions below hold.
     */
    private void finishRecording() {
        recordStartCount = 0;
        stopRecorder();
        Drawable drawable = getResources().getDrawable(
                R.drawable.zalrivo_history_note_luyin_small);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // The recording is kept only if at least one second was shown (play time not "00:00") and
        // fewer than four paths exist; with four it is deleted.
        if (voiceFile != null && !playTimeView.getText().toString().equals("00:00")) {
            if (attachPaths.size() < 4) {
                attachPaths.add(voiceFile.toString());
            } else {
                if (voiceFile.exists()) {
                    voiceFile.delete();
                }
            }
            showAttachmentLayouts(DataloggingUploader.getFileName(voiceFile.toString()));
        }
    }

    /**
     * Needs voiceFile set, which startRecording does before capture begins.
     */
    private void setRecordPathFromVoiceFile() {
        recordPath = voiceFile.getAbsolutePath();
    }

    /**
     * Called after a path is added, so the count picks the containers: 2 opens container 1, 3 adds
     * container 3 and the second row, 4 opens all three. Other counts only hide the add button.
     * Example: primary plus one photo gives 2, so the photo's name goes into the first empty name
     * field.
     */
    private void showAttachmentLayouts(String attachName) {
        switch (attachPaths.size()) {
            case 2:
                attachContainer1.setVisibility(View.VISIBLE);
                addAttachmentToSlot(attachName, attachName1, attachName2, attachName3);
                break;
            case 3:
                attachContainer1.setVisibility(View.VISIBLE);
                attachContainer3.setVisibility(View.VISIBLE);
                showAttachmentRow();
                addAttachmentToSlot(attachName, attachName1, attachName2, attachName3);
                break;
            case 4:
                attachContainer1.setVisibility(View.VISIBLE);
                attachContainer3.setVisibility(View.VISIBLE);
                attachContainer2.setVisibility(View.VISIBLE);
                showAttachmentRow();
                addAttachmentToSlot(attachName, attachName1, attachName2, attachName3);
                break;
            default:
                addButton.setVisibility(View.GONE);
                break;
        }
    }

    private void showAttachmentRow() {
        attachLayout.setVisibility(View.VISIBLE);
        divideImage.setVisibility(View.VISIBLE);
    }

    /**
     * The add button shows while one of the three slots beside the primary attachment is free.
     */
    private void refreshView() {
        // Example: primary plus three slots is 4 and hides it; one delete brings 3 and shows it
        // again.
        addButton.setVisibility(attachPaths.size() < 4 ? View.VISIBLE : View.GONE);
    }

    /**
     * Fills the first name field whose text is empty and sets its icon from the extension; free
     * slots are known only by empty text, which removeAttachment restores. With all three filled,
     * the name is not shown.
     */
    private void addAttachmentToSlot(String attachName, TextView name1, TextView name2,
            TextView name3) {
        refreshView();
        String ext = DataloggingUploader.getFileExtension(attachName);
        if (name1.getText().toString().equals("")) {
            name1.setText(attachName);
            setAttachIcon(ext, attachImage1);
        } else if (name2.getText().toString().equals("")) {
            name2.setText(attachName);
            setAttachIcon(ext, attachImage2);
        } else if (name3.getText().toString().equals("")) {
            name3.setText(attachName);
            setAttachIcon(ext, attachImage3);
        }
    }

    /**
     * First substring match wins; an extension outside pdf, amr and the four image types, such as
     * 3gp, leaves the view's current image.
     */
    private void setAttachIcon(String fileExtension, ImageView imageView) {
        if (fileExtension.contains("pdf")) {
            imageView.setImageResource(R.drawable.datalogging_activate_pdf);
        } else if (fileExtension.contains("amr")) {
            imageView.setImageResource(R.drawable.datalogging_activate_record);
        } else if (fileExtension.contains("jpg") || fileExtension.contains("bmp") || fileExtension
                .contains("jpeg") || fileExtension.contains("png")) {
            imageView.setImageResource(R.drawable.datalogging_activate_image);
        }
    }

    /**
     * Leaves recording mode: stops timers, hides both title bars and the recording panel, shows
     * the normal title layout and restores the add button hidden during recording.
     */
    private void showTitleMode() {
        stopTimer = true;
        titleItem.setVisibility(View.GONE);
        titleVoiceItem.setVisibility(View.GONE);
        dataLayout.setVisibility(View.GONE);
        titleLayout.setVisibility(View.VISIBLE);
        refreshView();
    }

    /**
     * The button only closes the dialog, so the user stays on the form to correct the input.
     */
    private void showErrorDialog(int stringId) {
        String title = getResources().getString(R.string.message);
        String content = getResources().getString(stringId);

        DialogFactory.newConfirmBuilder(this, title, content, false,
                                             new DialogInterface.OnClickListener() {
                                                 @Override
                                                 public void onClick(DialogInterface dialog,
                                                         int which) {
                                                     if (dialog != null) {
                                                         dialog.cancel();
                                                     }
                                                 }
                                             }).show();
    }

    /**
     * Car info supplies the vehicle fields, diagnose version and the primary attachment, which
     * becomes attachPaths index 0; contact fields come from the account email and the stored phone
     * and name preferences.
     */
    private void fillFormFromCarInfo(DataloggingCarInfo info) {
        if (info != null) {
            yearEdit.setText(info.getStrYear());
            makeEdit.setText(info.getStrMake());
            modelEdit.setText(info.getStrModel());
            engineEdit.setText(info.getStrEngine());
            vinEdit.setText(info.getStrVinCode());
            String attachName = DataloggingUploader.getFileName(info.getAttachPath());
            attachText.setText(attachName);
            diagVersion = info.getDiagVersion();

            attachPaths.add(info.getAttachPath());
            setVehicleFieldsEnabled(true);
            emailEdit.setText(AccountManager.getEmail());
            telEdit.setText(AppPreferences.getPhonenum());
            shopEdit.setText(AppPreferences.getLastname());
        } else {
            setVehicleFieldsEnabled(true);
        }
    }

    private void setVehicleFieldsEnabled(boolean enabled) {
        yearEdit.setEnabled(enabled);
        makeEdit.setEnabled(enabled);
        modelEdit.setEnabled(enabled);
        vinEdit.setEnabled(enabled);
        engineEdit.setEnabled(enabled);
    }

    /**
     * AppConfig.checkMd5 gets the MD5 server address joined with serverPath and the local zip
     * path; a true result goes on to the server creation request, false is handled as a failed
     * upload.
     */
    @Override
    public void completed() {
        String md5Server = DataloggingUploader.getInstance().md5Server;
        boolean isSuccess = AppConfig.checkMd5(md5Server + serverPath, attachLocalPath);
        Logger.debug(tag, "completed isSuccess=" + isSuccess);
        if (isSuccess) {
            uploadAttachments();
        } else {
            this.failed();
        }
    }

    /**
     * Stores the record with status 0, then posts the failure to the main thread, where the
     * timeout is cancelled and the failure dialog shown.
     */
    @Override
    public void failed() {
        Logger.debug(tag, "failed  ===>  send failed");
        saveDataloggingRecord(0);
        if (resultHandler != null) {
            Message notifyMsg = resultHandler.obtainMessage();
            notifyMsg.obj = "failed.............";
            notifyMsg.what = MSG_CRT_DATALOG_FAILED;
            resultHandler.sendMessage(notifyMsg);
        }

    }

    @Override
    public void progressUpadate(int progress) {

    }

    @Override
    public void canceled() {

    }

    /**
     * Runs once the zip is verified: stores the record with status 1, reconnects if the link
     * dropped, then sends the creation request with this as callback. sendAcked is cleared and the
     * timeout restarted, so only a reply in onResult keeps the timer from posting a failure.
     */
    private void uploadAttachments() {
        saveDataloggingRecord(1);
        if (!DataLogConnection.getInstance().isConnected()) {
            DataLogConnection.getInstance().connect();
        }
        uploader = DataLoggingServer.getInstance(DataLogConnection.getInstance());
        sendAcked = false;
        Logger.error("sendAttachSuccess", "send attach over,send datalogging to server");
        startSendTimeout();
        uploader.sendCreationRequest(buildDataloggingBean(), serverPath, this);

    }

    /**
     * Chooses the zip, its server path and the files to upload, then starts the upload; false
     * means nothing was started.
     */
    private boolean sendAttachments() {
        boolean res = false;
        zipName = buildZipName();
        // File drops the trailing slash of dataRootPath, and zipName brings its own leading one.
        attachLocalPath = dataDir.toString() + zipName;

        Logger.debug(tag, "sendAttach isFlag=" + isEditing + " attachLocalPath=" + attachLocalPath);
        List<File> list;
        // Editing reuses the stored zip's name from attachments row 0 instead of the fresh name,
        // recopies attachPaths into its folder and uploads every file found in that folder.
        if (isEditing) {
            String zipFolderName = DataloggingUploader.getFileNameWithoutExtension(attachments.get(
                    0).getLocalPath());
            String dirPath = dataDir.toString() + "/" + zipFolderName;
            attachLocalPath = dirPath + ".zip";
            serverPath = DataloggingUploader.getInstance().remoteBaseDir +
                    "/" + carFolderName + "/" + AppConfig.getDefaultModel() +
                    "/" + zipFolderName + ".zip";
            if (!prepareDataDirectory(dirPath)) {
                Logger.debug(tag, "return false dirPath=" + dirPath);
                return res;
            }

            list = new ArrayList<>();
            String zipLocalPath = attachments.get(0).getLocalPath();
            if (!TextUtils.isEmpty(zipLocalPath)) {
                int dotIndex = zipLocalPath.lastIndexOf('.');
                // A path without a dot gives -1, which skips the listing; the empty list then
                // makes the send fail.
                if (0 <= dotIndex && dotIndex < zipLocalPath.length()) {
                    File zipFolder = new File(zipLocalPath.substring(0,
                                                                         dotIndex));
                    File files[] = zipFolder.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        list.add(files[i]);
                    }
                }
            }

        } else {
            // A new record uploads the attachment files themselves; serverPath joins the remote
            // base, car folder, default model and the zip name.
            serverPath = DataloggingUploader.getInstance().remoteBaseDir +
                    "/" + carFolderName + "/" + AppConfig.getDefaultModel() + zipName;
            list = collectAttachmentFiles();
        }
        if (list == null || list.size() == 0) {
            Logger.debug(tag, "return false list.size=0");
        } else {
            // uploadDataLogging gets the local zip path, the remote folder, the files and this as
            // listener for completed or failed.
            DataloggingUploader.getInstance().uploadDataLogging(this, attachLocalPath,
                    "/" + carFolderName + "/" + AppConfig.getDefaultModel(),
                    list, this);
            res = true;
        }
        return res;

    }

    /**
     * Example: with fileSeq at 99 the next call wraps it to 0, giving "/DATA_" + 14-digit
     * timestamp + "0" + ".zip"; from 4 it gives suffix "5". The counter is unpadded, so names
     * differ in length; Locale.US keeps the digits ASCII.
     */
    public static String buildZipName() {
        fileSeq++;// 生成zip文件名(附件)
        fileSeq = fileSeq % 100;
        SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        String timestamp = timestampFormat.format(new Date());
        return "/DATA_" + timestamp + fileSeq + ".zip";
    }

    /**
     * Returns null as soon as one attachment path no longer exists, which callers treat as nothing
     * to zip or send. For each existing file, findFiles gets its folder, base name and extension
     * together with the list that is returned.
     */
    private List<File> collectAttachmentFiles() {
        List<File> attachFiles = new ArrayList<>();
        for (int i = 0; i < attachPaths.size(); i++) { // 添加附件
            attachFiles.add(new File(this.attachPaths.get(i)));
        }
        if (!dataDir.exists()) {
            dataDir.mkdirs();
        }

        List<File> files = new ArrayList<>();
        for (int i = 0; i < attachFiles.size(); i++) { // 拷贝附件
            if (!attachFiles.get(i).exists()) {
                files = null;
                break;
            }
            String ext = DataloggingUploader.getFileExtension(attachFiles.get(i).toString());
            String fileName = DataloggingUploader.getFileNameWithoutExtension(attachFiles.get(i).toString());
            DataloggingUploader.findFiles(new File(attachPaths.get(i)).getParentFile(),
                    fileName, ext, "3", files);
        }
        return files;
    }

    /**
     * Status 1 means the zip upload was verified, 0 a failed send. Editing overwrites the stored
     * row and rebuilds its chat and attachment rows.
     */
    private void saveDataloggingRecord(int state) {
        DataloggingBean bean = buildDataloggingBean();
        Logger.debug(tag, "sendDataloggingInsertData status=" + state + " isFlag=" + isEditing);
        if (isEditing) {
            ContentValues values = buildContentValues(bean, state);
            Logger.debug(tag,
                         "updateDataLogDB dlId=" + dataloggingId + " status=" + values.get("STATUS"));
            dbHelper.updateDatalogging(values, dataloggingId);
            dbHelper.deleteChatsAndAttachments(dataloggingId);
            saveAttachmentRecords(dataloggingId, state, serverPath);
        } else {
            // A record already stored under this uuid, for example by a draft save, is not
            // inserted again, and no attachment rows are added.
            if (dbHelper.getDataloggingByUuid(uuid) != null) {
                Logger.debug(tag, "sendDataloggingInsertData return");
                return;
            }
            // Kept for onSendResult, which marks this row sent when the reply arrives.
            dataLogId = dbHelper.insertDatalogging(bean);
            Logger.debug(tag, " insertDataLogDB dataLogId=" + dataLogId + " status="
                    + bean.getStatus());
            saveAttachmentRecords(dataLogId, state, serverPath);
        }
    }

    /**
     * Writes in this order: an optional chat with the reason, the zip's attachment row (type 8)
     * and its chat, then one attachment row and chat per attachPaths entry. The zip must come
     * first, since fillFormFromDatalogging and later saves read row 0 as the zip.
     */
    private void saveAttachmentRecords(long dataId, int state, String serverPath) {
        int msgType = 1;
        uploadAttachment = new DataloggingAttachmentBean();
        saveChatMessage(0L, dataId, msgType, state);
        uploadAttachment.setAttachType(8);
        uploadAttachment.setFromType(0);
        uploadAttachment.setLocalPath(attachLocalPath);
        uploadAttachment.setSendSatus(state);
        uploadAttachment.setServerPath(serverPath);
        uploadAttachment.setDataloggingId((int) dataId);
        long attachId = dbHelper.insertAttachment(uploadAttachment);
        saveChatRecord(attachId, dataId, 8, state);
        for (int i = 0; i < attachPaths.size(); i++) {
            DataloggingAttachmentBean attachBean = new DataloggingAttachmentBean();
            int attachType = getAttachType(attachPaths.get(i));
            int fromType = 0;
            attachBean.setAttachType(attachType);
            attachBean.setFromType(fromType);
            attachBean.setLocalPath(attachPaths.get(i));
            attachBean.setSendSatus(state);
            attachBean.setDataloggingId((int) dataId);
            attachBean.setServerPath(serverPath);

            long attachLinkId = dbHelper.insertAttachment(attachBean);
            saveChatRecord(attachLinkId, dataId, attachType, state);
        }
    }

    /**
     * Only a non-empty reason produces a chat, stored with attachment id 0 and the given message
     * type.
     */
    private void saveChatMessage(long lastId, long dataId, int msgType, int status) {
        String content = contentEdit.getText().toString();
        if (!"".equals(content)) {
            DataloggingChatBean chatBean = new DataloggingChatBean();
            chatBean.setAttachId((int) lastId);
            chatBean.setCreateTime(currentTimestamp());
            chatBean.setDataloggingId((int) dataId);
            chatBean.setFromType(0);
            chatBean.setMsgType(msgType);
            chatBean.setSendStatus(status);
            chatBean.setContent(content);

            dbHelper.insertChat(chatBean, true);
        }

    }

    /**
     * One text-free chat per attachment row; its message type is the attachment type.
     */
    private void saveChatRecord(long attachId, long dataId, int msgType, int status) {
        DataloggingChatBean chatBean = new DataloggingChatBean();
        chatBean.setAttachId((int) attachId);
        chatBean.setCreateTime(currentTimestamp());
        chatBean.setDataloggingId((int) dataId);
        chatBean.setFromType(0);
        chatBean.setMsgType(msgType);
        chatBean.setSendStatus(status);

        dbHelper.insertChat(chatBean, true);
    }

    /**
     * Snapshot of the form for insert, update and the server request. The title falls back to the
     * hint and the create time is in server time; an edited record keeps its stored standard
     * version, a new one takes the app version.
     */
    private DataloggingBean buildDataloggingBean() {
        DataloggingBean bean = new DataloggingBean();
        bean.setTitle(getTitleText());
        bean.setContent(contentEdit.getText().toString());
        bean.setCreateTime(currentTimestamp());
        bean.setEmail(emailEdit.getText().toString());
        bean.setShopName(shopEdit.getText().toString());
        bean.setTel(telEdit.getText().toString());
        if(dataloggingBean!=null){
           bean.setStdVersion(dataloggingBean.getStdVersion());
        }else{
            bean.setStdVersion(DeviceInfo.getVersionName(this));
        }
        bean.setDiagVersion(diagVersion);
        bean.setUuid(uuid);
        bean.setVin(vinEdit.getText().toString());
        bean.setCarFolderName(carFolderName);
        bean.setYear(yearEdit.getText().toString());
        bean.setMake(makeEdit.getText().toString());
        bean.setModel(modelEdit.getText().toString());
        bean.setEngine(engineEdit.getText().toString());

        bean.setSendType("0");
        bean.setOpenCloseSataus("0");
        bean.setDataloggingType(dataloggingType);
        bean.setVciVersion(vciVersion);
        bean.setVciType(vciType);
        bean.setVciConnectType(vciConnectType);
        bean.setDiagDataType(diagDataType);
        bean.setLanguage(language);
        return bean;
    }

    /**
     * Saves the form with status 0 and rebuilds its zip; true only when the row was written and
     * the zip verified. Without a title, typed or hinted, nothing happens and false returns.
     */
    private boolean saveDataloggingLocally() throws Exception {
        boolean res = false;

        if (!TextUtils.isEmpty(getTitleText())) {
            stopTimer = true;
            zipName = buildZipName();
            attachLocalPath = dataDir.toString() + zipName;
            Logger.debug(tag, "saveData isFlag=" + isEditing + " attachLocalPath=" + attachLocalPath);
            List<File> list;
            if (!isEditing && (dataloggingBean = dbHelper.getDataloggingByUuid(uuid)) != null) {
                // The form is stored once: a failed send (saveDataloggingRecord) or an earlier save
                // stored this uuid, so that row is updated.
                isEditing = true;
                dataloggingId = dataloggingBean.getId();
                attachments = dbHelper.listAttachments(dataloggingId);
            }
            // A new form: files are listed from their original places, copied into the folder
            // named like the zip, then the row is inserted and its id kept.
            if (!isEditing) {
                DataloggingBean bean = buildDataloggingBean();
                list = collectAttachmentFiles();
                // Cutting at ".zip" gives the folder path, the zip path without its extension.
                if (!prepareDataDirectory(attachLocalPath.substring(0,
                                                                      attachLocalPath.indexOf(".zip")))) {
                    return res;
                }
                savedRowIdLong = dbHelper.insertDatalogging(bean);
                Logger.debug(tag, "saveData isFlag=false insertDataLogDB dataId=" + savedRowIdLong
                        + " status=" + bean.getStatus());
            } else {
                // Editing: current attachments are copied into the stored zip's folder, everything
                // in it is listed, and the old zip file is deleted before the new one is built.
                String zipFolderName = DataloggingUploader.getFileNameWithoutExtension(attachments.get(
                        0).getLocalPath());
                String dirPath = dataDir.toString() + "/" + zipFolderName;
                attachLocalPath = dirPath + ".zip";
                if (!prepareDataDirectory(dirPath)) {
                    return res;
                }

                list = new ArrayList<>();
                String zipLocalPath = attachments.get(0).getLocalPath();
                // A stored path without ".zip" makes substring throw; saveDraft logs it and
                // reports a failed save.
                File zipFolder = new File(zipLocalPath.substring(0,
                                                                     zipLocalPath.indexOf(".zip")));
                File files[] = zipFolder.listFiles();
                for (int i = 0; i < files.length; i++) {
                    list.add(files[i]);
                }
                File file = new File(zipLocalPath);
                if (file.exists()) {
                    file.delete();
                }

                DataloggingBean bean = buildDataloggingBean();
                // updateDatalogging returns the number of affected rows here, so 0 means the record was
                // not found and nothing is zipped.
                dbHelper.deleteChatsAndAttachments(dataloggingId);
                ContentValues values = buildContentValues(bean, 0);
                savedRowIdLong = dbHelper.updateDatalogging(values, dataloggingBean.getId());
                Logger.debug(tag,
                             "saveData isFlag=true updateDataLogDB updateId=" + dataloggingBean
                                     .getId()
                                     + " affectedRows=" + savedRowIdLong);
            }
            // With no row written or a null file list, nothing is zipped and false returns.
            if (savedRowIdLong > 0 && list != null) {
                // A verified zip gets its attachment and chat rows; a failed zip deletes the row
                // so no record without its zip remains.
                if (DataloggingUploader.createVerifiedZip(attachLocalPath, list)) {
                    if (isEditing) {
                        saveAttachmentRecords(dataloggingId, 0, "");
                    } else {
                        saveAttachmentRecords(savedRowIdLong, 0, "");
                    }
                    Logger.error(tag, "Save data Success===============");
                    res = true;
                } else {
                    if (isEditing) {
                        dbHelper.deleteDatalogging(dataloggingId);
                    } else {
                        dbHelper.deleteDatalogging((int) savedRowIdLong);
                    }
                    Logger.error(tag, "Save data failed===============");
                }
            }
        }
        return res;
    }

    /**
     * Copies each attachment into dirPath, replacing a same-named copy, and returns false at the
     * first file that cannot be created or copied. The folder is only made when there is an
     * attachment; an empty list returns true without creating it.
     */
    private boolean prepareDataDirectory(String dirPath) {
        boolean res = false;
        File targetFile;

        File targetDir = new File(dirPath);
        for (int i = 0; i < attachPaths.size(); i++) {
            File sourceFile = new File(attachPaths.get(i));
            targetFile = new File(dirPath + "/" + DataloggingUploader.getFileName(attachPaths.get(i)));
            if (!targetDir.exists()) {
                targetDir.mkdirs();
            }
            if (targetFile.exists()) {
                targetFile.delete();
            }
            try {
                targetFile.createNewFile();
                // Before each copy, a text naming the VCI, its comm model, the app version and the
                // VCI firmware, passthru and comm versions goes to
                // DatalogForJni.addDataLoggingInfo.
                DatalogForJni.addDataLoggingInfo(getResources().getString(R.string.vci_name)
                        + DiagnoseLauncher.getVciName()
                        + "   " + getResources().getString(R.string.vci_pc_name)
                        + DiagnoseLauncher.getVciCommModel() + "      "
                        + getResources().getString(R.string.maxi_soft_name)
                        + DeviceInfo.getVersionName(this) + "   "
                        + getResources().getString(R.string.vci_soft_name)
                        + DiagnoseLauncher.getVciFirmwareVersion()
                        + " & " + DiagnoseLauncher.getVciPassthruVersion() + " & " + DiagnoseLauncher.getVciCommVersion());
            } catch (IOException e1) {
                e1.printStackTrace();
                return res;
            }

            try {
                DataloggingUploader.copyFile(sourceFile, targetFile); // 拷贝文件
            } catch (Exception e) {
                e.printStackTrace();
                return res;
            }
        }
        res = true;

        return res;
    }

    /**
     * Column values for updating a stored row: the form fields, BLANK0 set to 0, BLANK1 the send
     * type and BLANK2 the language. Any status other than 1 is written as 0.
     */
    private ContentValues buildContentValues(DataloggingBean bean, int status) {
        ContentValues values = new ContentValues();
        values.put("TITLE", bean.getTitle());
        values.put("CONTENT", bean.getContent());
        values.put("YEAR", bean.getYear());
        values.put("MAKE", bean.getMake());
        values.put("MODEL", bean.getModel());
        values.put("ENGINE", bean.getEngine());
        values.put("VIN", bean.getVin());
        values.put("SHOPNAME", bean.getShopName());
        values.put("TEL", bean.getTel());
        values.put("EMAIL", bean.getEmail());
        values.put("BLANK0", 0);
        values.put("BLANK1", bean.getSendType());
        values.put("BLANK2", bean.getLanguage());
        if (status == 1) {
            values.put("STATUS", 1);
        } else {
            values.put("STATUS", 0);
        }
        return values;
    }

    /**
     * Codes by substring anywhere in the path, first match wins: images 3, amr 2, wmv 9, pdf 7,
     * anything else 0. Example: "photo.jpg" gives 3 and a .3gp video gives 0.
     */
    private int getAttachType(String path) {
        int type = 0;
        if (path.contains("jpg") || path.contains("png") || path.contains("bmp") || path
                .contains("jpeg")) {
            type = 3;
        } else if (path.contains("amr")) {
            type = 2;
        } else if (path.contains("wmv")) {
            type = 9;
        } else if (path.contains("pdf")) {
            type = 7;
        }
        return type;
    }

    /**
     * An existing dialog is reused, so the message is applied only when it is first built;
     * dismissLoadingDialog clears it so the next call builds one with the new text.
     */
    public void showLoadingDialog(String message) {
        if (loadingDialog == null) {
            loadingDialog = DialogFactory.createMessageDialog(this,
                                                              AppUtils.getStringById(R.string.message),
                                                              message, false);
        }
        loadingDialog.show();
    }

    private Dialog loadingDialog = null;

    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.cancel();
        }
        loadingDialog = null;
    }

    /**
     * Codes for resultHandler; the upload, server and timeout paths all post the same failure
     * code.
     */
    private static final int MSG_CRT_DATALOG_SUCCESS = -11;
    private static final int MSG_CRT_DATALOG_FAILED = -12;


    /**
     * Set by the toolbar buttons; while false, onPause saves the form silently.
     */
    private boolean isButtonClicked = false;
    /**
     * Created while the activity is constructed on the main thread, so it runs on the main looper;
     * both outcomes cancel the timeout before anything else.
     */
    private Handler resultHandler = new Handler() {
        public void handleMessage(Message msg) {
            Pair<String, String> pair;
            switch (msg.what) {
                case MSG_CRT_DATALOG_SUCCESS:
                    Logger.debug(tag, "msgHandler MSG_CRT_DATALOG_SUCCESS");
                    cancelSendTimeout();
                    // The first pair from onResult, handed on to the reply check.
                    pair = (Pair<String, String>) msg.obj;
                    onSendResult(pair);
                    break;

                case MSG_CRT_DATALOG_FAILED:
                    Logger.debug(tag, "msgHandler MSG_CRT_DATALOG_FAILED");
                    cancelSendTimeout();
                    onSendFailed();
                    break;

            }
        }
    };

    /**
     * The reply pair holds a numeric server id first and a datalog id second. An id that does not
     * parse (default 0) or an empty second value fails; otherwise the row gets STATUS 1 and the
     * server id and its chats SEND_STATUS 1, and true needs both updates to touch a row. Example:
     * ("125", "x") with one row and its chats gives true; ("abc", "x") gives false.
     */
    private boolean updateChatSendStatus(Context context,
            Pair<String, String> pair, long dataLogId) {
        boolean res = false;
        if (null == pair) {
            Logger.error("isChatSendResult", "return null");
        } else {
            int serverId = NumberUtils.parseInt(pair.first, 0);
            String datalogId = pair.second;
            if (serverId <= 0 || PdfUtils.isNullOrEmpty(datalogId)) {
                res = false;
            } else {
                ContentValues values = new ContentValues();
                values.put("STATUS", 1);
                values.put("SERVER_ID", serverId);
                long updatedRows = DataloggingDao.getInstance().updateDatalogging(values, (int) dataLogId);
                ContentValues chatValues = new ContentValues();
                chatValues.put("SEND_STATUS", 1);
                long updatedChatRows = DataloggingDao.getInstance().updateChatsByDataloggingId(chatValues, (int) dataLogId);
                res = updatedRows > 0 && updatedChatRows > 0;
            }
        }
        return res;
    }

    /**
     * isSaveOk false lets onPause save the form even after a button exit; a new form's attachments
     * are copied again into its zip folder. The dialog's button closes the screen.
     */
    private void onSendFailed() {
        isSaveOk = false;
        if (!isEditing && attachLocalPath != null) {
            prepareDataDirectory(attachLocalPath.substring(0, attachLocalPath.indexOf(".zip")));
        }
        Logger.error(tag, "failed==============");
        showSendFailDialog(getResources().getString(R.string.message),
                           getResources().getString(R.string.datalogging_send_failed));
    }

    /**
     * Uses the stored id for an edited record and the id inserted by saveDataloggingRecord for a
     * new one; success needs both the reply update and markSent, and either false leads to
     * onSendFailed.
     */
    private void onSendResult(Pair<String, String> pair) {
        Context context = DataLoggingNewActivity.this;
        boolean updateRes = updateChatSendStatus(context,
                                                 pair, isEditing ? dataloggingId : dataLogId);
        boolean updateStatus = DataloggingDao.getInstance().markSent(
                (int) (isEditing ? dataloggingId : dataLogId));
        if (!isFinishing()) {
            dismissLoadingDialog();
        }
        Logger.debug(tag,
                     "messageReceiver res=" + updateRes + " updateStatus=" + updateStatus);
        if (updateRes && updateStatus) {
            onSendSuccess();
        } else {
            onSendFailed();
        }
    }

    /**
     * Shared by send and save; with isButtonClicked already set, isSaveOk true stops the onPause
     * save. An edited record gets status 1 written again from the form; after a save isEditing was
     * cleared, so that write is skipped and the toast says saved.
     */
    private void onSendSuccess() {
        isSaveOk = true;
        dismissLoadingDialog();
        if (isEditing) {
            DataloggingBean bean = buildDataloggingBean();
            ContentValues values = buildContentValues(bean, 1);
            dbHelper.updateDatalogging(values, dataloggingId);
        }
        if (!isFinishing()) {
            showSuccessToast(isSendAction);
            finish();
        }
    }

    /**
     * Codes: 144 capture ended, 256 playback ended, 2002 and 2008 save outcome, 2007 and 2009
     * timer ticks. Returning false lets the Handler run its own handleMessage, which does nothing
     * for this plain Handler.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {

            case 144: // 录音计时结束
                showVoiceTitle();
                break;
            case 256: // 播放完成
                // stopTimer lets the playback thread run out and reset the play guard.
                stopTimer = true;
                startRecordLayout.setVisibility(View.VISIBLE);
                stopRecordLayout.setVisibility(View.GONE);
                recordTimeView.setVisibility(View.GONE);
                recordStatusView.setVisibility(View.GONE);
                break;
            case 2002:
                Logger.error(tag, "save success -----");
                cancelSendTimeout();
                dismissLoadingDialog();
                // A save success goes through the same path as a send success, with isSendAction
                // false picking the saved toast.
                onSendSuccess();
                break;
            case 2007:
                updateElapsedTimeText(playTimeView);
                break;
            case 2008:
                cancelSendTimeout();
                Logger.error(tag, "save failed -----");
                dismissLoadingDialog();
                showSendFailDialog(getResources().getString(R.string.message),
                                   getResources().getString(R.string.dl_save_fail));
                break;
            case 2009:
                updateElapsedTimeText(recordTimeView);
                break;
        }
        return false;
    }

    /**
     * Kept so a new failure dialog can replace one still open.
     */
    Dialog errorDialog = null;

    /**
     * Empty title or message fall back to default strings. The button closes the screen, and the
     * dialog shows only while the activity is not finishing.
     */
    private void showSendFailDialog(String title, String message) {
        if (errorDialog != null) {
            try {
                errorDialog.dismiss();
            } catch (Exception e) {
            }
        }
        errorDialog = DialogFactory.newConfirmBuilder(this,
                                                           !PdfUtils.isNullOrEmpty(title) ? title
                                                                   : getString(R.string.zalrivo_send_error),
                                                           !PdfUtils.isNullOrEmpty(message) ? message
                                                                   : getString(R.string.sendDataloggingFailInfo),
                                                           false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        DataLoggingNewActivity.this.finish();
                    }
                }).create();
        if (!isFinishing()) {
            errorDialog.show();
        }
    }

    /**
     * Shows a custom view centred on screen, with send or save success text.
     */
    private void showSuccessToast(boolean isSendAction) {
        Toast toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        View toastView = LayoutInflater.from(this).inflate(R.layout.send_datalogging_success_view, null);
        TextView sendSuccessInfo1 = toastView.findViewById(R.id.sendSuccessInfo1);
        sendSuccessInfo1.setText(isSendAction ? R.string.sendDataloggingSuccess : R.string.saveDataloggingSuccess);
        toast.setView(toastView);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

    }

    /**
     * Nulling uiHandler makes the timer threads, the save worker, the delayed scroll and
     * onCompletion drop their messages, as each checks it for null first.
     */
    @Override
    public void finish() {
        uiHandler = null;
        super.finish();
    }

    /**
     * Formats elapsedTime as mm:ss, padding each field below 10 with a zero: 7 gives "00:07", 75
     * gives "01:15", 180 gives "03:00". Nothing is written once stopTimer is set, so a late tick
     * cannot overwrite the final length.
     */
    private void updateElapsedTimeText(TextView textField) {
        if (elapsedTime < 60) {
            if (elapsedTime < 10) {
                timeText = "00:0" + elapsedTime;
            } else {
                timeText = "00:" + elapsedTime;
            }
        } else if (elapsedTime < 3600) {
            if (elapsedTime / 60 < 10) {
                if (elapsedTime % 60 < 10) {
                    timeText = "0" + elapsedTime / 60 + ":0" + elapsedTime % 60;
                } else {
                    timeText = "0" + elapsedTime / 60 + ":" + elapsedTime % 60;
                }
            } else if (elapsedTime % 60 < 10) {
                timeText = "0" + elapsedTime / 60 + ":0" + elapsedTime % 60;
            } else {
                timeText = elapsedTime / 60 + ":" + elapsedTime % 60;
            }
        } else if (elapsedTime < 216000) {
            timeText = elapsedTime / 60 + ":" + elapsedTime % 60;
        }
        if (!stopTimer) {
            textField.setText(timeText + "");
        }
    }

    /**
     * Only with external storage mounted: the photo folder is made, a file named photo plus
     * yyMMddHHmmss.jpg is recreated empty, and the camera app is asked to write to it. Request
     * 2004 adds the file in onActivityResult if it exists.
     */
    private void takePhoto() {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) { // 判断是否有SD卡
            String diagCardPhotoPath = MobVdtApplication.dataPath + "/DiagApScan/Photo/";
            File diagPath = new File(diagCardPhotoPath);
            if (!diagPath.exists()) {
                diagPath.mkdirs();
            }
            Date dateNow = new Date(System.currentTimeMillis()); // 获取当前系统时间
            SimpleDateFormat sFormat = new SimpleDateFormat("yyMMddHHmmss", Locale.US);
            String currentTime = sFormat.format(dateNow);
            photoFile = new File(diagCardPhotoPath, "photo" + currentTime + ".jpg");
            photoFile.delete();
            if (!photoFile.exists()) {
                try {
                    photoFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE"); // 启动照相
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            startActivityForResult(intent, 2004);
        }
    }

    /**
     * recordStartCount blocks a second start until finish, discard or destroy resets it. The panel
     * switches to recording mode, any old recorder is released, and a new one writes to a fresh
     * file in DataloggingMedia.audioDir, capped at 180000 ms, while the capture timer counts the
     * shown length.
     */
    private void startRecording() {
        stopTimer = false;
        recordStartCount += 1;
        if (recordStartCount <= 1) {
            elapsedTime = 0;
            dataLayout.setVisibility(View.VISIBLE);
            titleItem.setVisibility(View.GONE);
            titleVoiceItem.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.GONE);
            try {
                DataloggingMedia.audioDir.mkdirs();
                voiceFile = new File(DataloggingMedia.audioDir, DataloggingMedia.audioFileName());
                stopRecorder();
                recorder = DataloggingMedia.startRecording(this, voiceFile,
                                                            maxRecordSeconds * 1000);
                playTimeView.setText("00:00");
                captureTimerThread = new CaptureTimerThread();
                captureTimerThread.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only RESULT_OK is handled. Each source adds paths while fewer than four exist and drops the
     * rest; e.g. with three paths and two images picked, only the first image is added. Each added
     * path goes through showAttachmentLayouts to get a slot.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {// 照相、文件选择和视频的返回值
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            ArrayList<String> selectedPaths = null;
            switch (requestCode) {
                case 2004:// 拍照返回
                    if (photoFile != null && photoFile.exists()) {
                        attachPaths.add(photoFile.getPath());
                        showAttachmentLayouts(DataloggingUploader.getFileName(photoFile.getPath()));
                    }
                    break;
                case 2005:// 视频操作
                    saveRecordedVideo(data);
                    break;
                case 136:
                    selectedPaths = data.getStringArrayListExtra("selectImage");
                    if (selectedPaths != null) {
                        for (int i = 0; i < selectedPaths.size(); i++) {
                            if (attachPaths.size() >= 4) {
                                selectedPaths.clear();
                                break;
                            } else {
                                attachPaths.add(selectedPaths.get(i));
                                showAttachmentLayouts(DataloggingUploader.getFileName(selectedPaths
                                                                                              .get(i)));
                            }
                        }
                    }
                    break;
                case 137: {
                    selectedPaths = data.getStringArrayListExtra("selectPDF");
                    if (selectedPaths != null) {
                        for (int i = 0; i < selectedPaths.size(); i++) {
                            if (attachPaths.size() >= 4) {
                                selectedPaths.clear();
                                break;
                            } else {
                                attachPaths.add(selectedPaths.get(i));
                                showAttachmentLayouts(DataloggingUploader.getFileName(selectedPaths
                                                                                              .get(i)));
                            }
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Copies the returned video into the media folder as recordVideo_ plus yyMMddHHmmss.3gp in 1
     * KB blocks, then attaches it. A failure is printed and adds no path; both streams are closed
     * in every case.
     */
    private void saveRecordedVideo(Intent data) {
        FileInputStream is = null;
        FileOutputStream os = null;
        try {
            Uri uri = data.getData();
            is = getContentResolver().openAssetFileDescriptor(uri, "r")
                    .createInputStream();
            Date dateNow = new Date(System.currentTimeMillis()); // 获取当前系统时间
            SimpleDateFormat sFormat = new SimpleDateFormat("yyMMddHHmmss", Locale.US);
            String currentTime = sFormat.format(dateNow);
            String mediaPath = MobVdtApplication.dataPath + "/DiagApScan/media/";
            File mediaFile = new File(mediaPath);
            if (!mediaFile.exists()) {
                mediaFile.mkdirs();
            }
            String videoName = MobVdtApplication.dataPath + "/DiagApScan/media/recordVideo_";
            mediaPath = videoName + currentTime + ".3gp";
            File file = new File(mediaPath);
            os = new FileOutputStream(file);
            byte[] buf = new byte[1024];
            int count = 0;
            while ((count = is.read(buf)) > 0) {
                os.write(buf, 0, count);
            }
            attachPaths.add(mediaPath);
            showAttachmentLayouts(DataloggingUploader.getFileName(mediaPath));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            StreamUtils.close(is);
            StreamUtils.close(os);
        }
    }

    /**
     * Stops playback and releases the recorder so neither outlives the screen.
     */
    @Override
    protected void onDestroy() {
        recordStartCount = 0;
        voiceManager.stopPlaying();
        stopRecorder();
        super.onDestroy();
    }

    /**
     * Converted by DataloggingTimeHelper, whose server time onCreate syncs, so stored times follow
     * the server clock.
     */
    private long currentTimestamp() {
        return DataloggingTimeHelper.getInstance().toServerTime(System.currentTimeMillis());
    }

    /**
     * Falls back to the hint, the car's default title, so an untouched new form can still be saved
     * or sent; with neither, the empty text is returned.
     */
    private String getTitleText() {
        String title = titleEdit.getText().toString();
        if (TextUtils.isEmpty(title)) {
            CharSequence hint = titleEdit.getHint();
            if (hint != null) {
                title = hint.toString();
            }
        }
        return title;
    }

    @Override
    public void started() {
    }

    /**
     * A server error reaches the main thread as a failure, where the timeout is cancelled and the
     * failure dialog shown.
     */
    @Override
    public void onError() {
        // call by DataloggingServer
        Logger.debug(tag, "onCreateDataLoggingFailed");
        Message notifyMsg = resultHandler.obtainMessage();
        notifyMsg.obj = "onCreateDataLoggingFailed,....................";
        notifyMsg.what = MSG_CRT_DATALOG_FAILED;
        resultHandler.sendMessage(notifyMsg);
    }

    /**
     * sendAcked is set before posting, so a timer firing meanwhile posts no extra failure; only
     * the first pair is passed on.
     */
    @Override
    public void onResult(List<Pair<String, String>> pairs) {
        // call by DataloggingServer
        sendAcked = true;
        Message notifyMsg = new Message();
        notifyMsg.obj = pairs.get(0);
        notifyMsg.what = MSG_CRT_DATALOG_SUCCESS;
        resultHandler.sendMessage(notifyMsg);
    }

    /**
     * Limit for the server's reply after an upload, and for a local save.
     */
    private final long sendTimeoutMs = 30000;
    /**
     * Written on the callback thread and read on the Timer thread, hence volatile.
     */
    private volatile boolean sendAcked = false;
    private Timer timeoutTimer;

    /**
     * Any pending timer is cancelled first, so only one runs. The task checks sendAcked when it
     * fires after 30 s; a save never sets it, so the save path depends on 2002 or 2008 cancelling
     * the timer.
     */
    private void startSendTimeout() {
        cancelSendTimeout();
        timeoutTimer = new Timer(DataLoggingNewActivity.class.getName());
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!sendAcked) {
                    Logger.debug(tag, "startTimeOutTimer ===> send timeout");
                    if (resultHandler != null) {
                        Message notifyMsg = resultHandler.obtainMessage();
                        notifyMsg.obj = "接收时间超时。。。";
                        notifyMsg.what = MSG_CRT_DATALOG_FAILED;
                        resultHandler.sendMessage(notifyMsg);
                    }
                }
            }
        }, sendTimeoutMs);
    }

    /**
     * cancel stops the pending task and purge drops it from the queue; the field is cleared
     * because a cancelled Timer cannot schedule again, so the next start makes a new one.
     */
    private void cancelSendTimeout() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer.purge();
            timeoutTimer = null;
        }
    }
}
