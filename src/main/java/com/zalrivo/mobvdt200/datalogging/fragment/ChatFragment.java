/*
 * Runs the chat screen for one datalogging record. It lists stored chat messages and lets the user
 * send text, recorded audio, photos and PDF files. It also saves messages fetched from a chat
 * server. Each outgoing message is inserted through DataloggingDao, read back and shown through
 * uiHandler; text is also sent on a worker thread. Replies arrive on callbackHandler, which marks
 * messages sent or saves newly fetched ones. pendingMessages and delayed SHOW_RESEND messages
 * together track unconfirmed sends, and a self-repeating SEND_TASK_LIST message polls the server
 * while connected. Order matters: onCreate sets dataloggingId and serverId and registers the
 * network receiver, onCreateView binds views and loads the list, onResume loads the bean used for
 * upload paths, and onDestroy undoes these.
 */
package com.zalrivo.mobvdt200.datalogging.fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.SupportActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalrivo.basewidget.dialog.DialogFactory;
import com.zalrivo.common.LanguageManager;
import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.activity.DataLoggingActivity;
import com.zalrivo.mobvdt200.bean.DataLoggingMessage;
import com.zalrivo.mobvdt200.bean.DataloggingAttachmentBean;
import com.zalrivo.mobvdt200.bean.DataloggingBean;
import com.zalrivo.mobvdt200.bean.DataloggingChatBean;
import com.zalrivo.mobvdt200.bean.QuestDataBean;
import com.zalrivo.mobvdt200.database.DataloggingDao;
import com.zalrivo.mobvdt200.datalogging.AttachmentDownloader;
import com.zalrivo.mobvdt200.datalogging.ChatFtpConnectionManager;
import com.zalrivo.mobvdt200.datalogging.DataloggingChatAdapter;
import com.zalrivo.mobvdt200.datalogging.DataLoggingNewActivity;
import com.zalrivo.mobvdt200.datalogging.callback.ChatQueryCallback;
import com.zalrivo.mobvdt200.datalogging.callback.DataLogConnection;
import com.zalrivo.mobvdt200.datalogging.callback.DataloggingChatServer;
import com.zalrivo.mobvdt200.datalogging.callback.SelectionCallback;
import com.zalrivo.mobvdt200.datalogging.media.AudioPlayer;
import com.zalrivo.mobvdt200.datalogging.media.DataloggingMedia;
import com.zalrivo.mobvdt200.datalogging.media.DataloggingUploader;
import com.zalrivo.mobvdt200.diagnose.ui.datastream.data.Util;
import com.zalrivo.mobvdt200.utils.AppConfig;
import com.zalrivo.mobvdt200.widgets.DataloggingChatHeadView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Implements the adapter's resend and item-action callbacks, the head view's back and edit
 * callbacks, and the media player's completion callback, so those widgets call straight back into
 * this fragment.
 */
public class ChatFragment extends Fragment implements MediaPlayer.OnCompletionListener,
        View.OnClickListener, DataloggingChatAdapter.OnResendListener,
        DataloggingChatAdapter.OnItemActionListener, DataloggingChatHeadView.DataloggingChatHeadListener {
    private static final String TAG = "ChatFragment";
    /**
     * Message codes for uiHandler. Code 1 (show one message or reload the list) is used as a
     * literal and shares the same switch.
     */
    private static final int UPDATE_RECORD_TIMER = 2;
    private static final int LOAD_ATTACHMENT_DATA = 3;
    private static final int SEND_TASK_LIST = 4;
    private static final int SHOW_RESEND = 5;
    /**
     * Server-side id of the open datalogging, read in onCreate and reset to -1 in onDestroy. Being
     * static, it is shared by every instance and read by both sendMessageToServer and the poll.
     */
    public static int serverId = -1;

    /** UI Controls **/

    private Context activity;

    /**
     * Inflated chat layout. The recording and review panels are ViewStubs looked up from it only
     * when first needed.
     */
    private View rootView;
    private DataloggingChatHeadView chatHeadView;
    private ListView listView;

    private View textModeView;
    private ImageButton switchInputModeButton;
    private Button sendTextButton;
    private EditText editText;
    private ImageButton sendFileButton;
    private ImageButton takePhotoButton;

    /**
     * Inflated from its ViewStub on the first recording and reused afterwards; null until then.
     */
    private View recordingView;
    /**
     * Rebound to the recording panel in startRecording and to the review panel in stopRecording,
     * so it points at whichever panel is showing.
     */
    private TextView secondsText;
    /**
     * Rebound alongside secondsText. It shows the limit while recording and the recorded length
     * while reviewing.
     */
    private TextView durationText;
    private ImageButton controlRecordButton;
    private ImageButton cancelRecordButton;

    /**
     * Review panel shown after a recording of at least one second; inflated once in stopRecording.
     */
    private View completedView;
    private ImageButton playControlButton;
    private Button sendRecordButton;

    /**
     * Attachment menu created anew on each showPopup call; onClick dismisses it before opening the
     * chosen app.
     */
    private PopupWindow popupWindow;

    /** Business Objects **/
    private DataloggingDao dao;

    /**
     * Replaced by a fresh adapter on every loadMessages call.
     */
    private DataloggingChatAdapter chatAdapter;

    /**
     * Loaded in onResume; buildServerPath reads its car folder name, so uploads must not be built
     * before the first resume.
     */
    private DataloggingBean dataloggingBean = null;

    /** States **/

    private int recordState = 0;
    /**
     * True only while the MediaRecorder runs. Together with playing, it keeps updateRecordTimer
     * rescheduling itself.
     */
    private boolean recording = false;
    private boolean playing = false;

    /**
     * Resource format string given minutes and seconds, for example (3, 0) for the 180-second
     * limit.
     */
    private String timeFormat;
    /**
     * Uptime base for the on-screen timer, set when recording starts and again when playback
     * starts.
     */
    private long recordStartTime;
    /**
     * Recorded length in milliseconds, measured in stopRecording and reused by togglePlay for the
     * display.
     */
    private long recordDuration;

    /**
     * Shared player instance; its completion callback is set to this fragment in togglePlay.
     */
    private AudioPlayer audioPlayer = AudioPlayer.getInstance();
    private MediaRecorder recorder;
    private File recordFile;
    /**
     * Target file of the camera capture. It is sent as an image when request 1 returns RESULT_OK.
     */
    private File photoFile;
    /**
     * Local datalogging row id taken from the host activity, or -1 when hosted elsewhere.
     */
    private int dataloggingId;
    private long lastInsertedId;

    /**
     * Set on the first connected network seen and cleared when none is left, so only one
     * connect-and-poll thread starts per reconnect.
     */
    private boolean networkConnected = false;

    /**
     * Serializes the background threads that save received messages.
     */
    private Object lock = new Object();

    /**
     * Bound to the looper of the thread that creates the fragment. List and view changes made by
     * worker threads are posted here instead of touching views directly.
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // arg1 -100 reloads the whole list from the database. obtainMessage(1, bean)
                    // leaves arg1 at 0, so that path appends the bean and scrolls to the bottom.
                    if (msg.arg1 == -100) {
                        loadMessages();
                    } else {
                        chatAdapter.add((DataloggingChatBean) msg.obj);
                        listView.setSelection(listView.getCount() - 1);
                    }
                    break;
                case UPDATE_RECORD_TIMER:
                    updateRecordTimer();
                    break;
                case LOAD_ATTACHMENT_DATA:
                    // Hands this same handler to the downloader along with the received message.
                    new AttachmentDownloader(this, (DataloggingChatBean) msg.obj, activity).start();
                    break;
                case SEND_TASK_LIST:
                    // Polls only while connected. Without a connection no new message is queued,
                    // so the loop stops until the network receiver schedules it again.
                    if (DataLogConnection.getInstance().isConnected()) {
                        QuestDataBean bean = new QuestDataBean();
                        List<QuestDataBean> list = new ArrayList<QuestDataBean>();
                        bean.setId(serverId);
                        // Sends the newest local chat time in seconds, for example 1234567 ms
                        // becomes 1234.
                        bean.setCreate_time(dao.getLatestChat(dataloggingId).getCreateTime() / 1000);
                        list.add(bean);
                        // Results come back through callbackHandler: the list under code -2, and
                        // failure as -1, which callbackHandler ignores.
                        DataloggingChatServer.getInstance(DataLogConnection.getInstance()).sendQuestData(list, new ChatQueryCallback() {
                            @Override
                            public void onQueryChatResponseSuccess(List<DataloggingChatBean> obj) {
                                Message msg = new Message();
                                msg.what = -2;
                                msg.obj = obj;
                                callbackHandler.sendMessage(msg);
                            }

                            @Override
                            public void onQueryChatResponseFailed() {
                                callbackHandler.sendEmptyMessage(-1);
                            }
                        });
                        // The next poll is queued 20 s later, right after the request, without
                        // waiting for its answer.
                        sendEmptyMessageDelayed(SEND_TASK_LIST, 20000);
                    }
                    break;
                case SHOW_RESEND:
                    // Arrives 10 s after a send unless markSent removed it first. Status 3 and the
                    // failed flag are stored both in memory and in the database.
                    DataloggingChatBean bean = (DataloggingChatBean) msg.obj;
                    bean.setFailed(true);
                    bean.setSendStatus(3);
                    ContentValues cv = new ContentValues();
                    cv.put("SEND_STATUS", bean.getSendStatus());
                    dao.updateChat(cv, bean.getId());
                    // Messages other than text also carry an attachment row, which gets the same
                    // status 3.
                    if (bean.getMsgType() != 1) {
                        DataloggingAttachmentBean attachment = bean.getDataloggingAttachmentBean(activity);
                        cv = new ContentValues();
                        attachment.setSendSatus(3);
                        cv.put("SEND_STATUS", attachment.getSendSatus());
                        dao.updateAttachment(cv, attachment.getId());
                    }
                    // Invalidating makes the adapter redraw rows, so the failed state shows.
                    chatAdapter.notifyDataSetInvalidated();
                    // Scrolls only when the failed bean is the last item, compared by identity.
                    if (chatAdapter.getItem(chatAdapter.getCount() - 1) == bean) {
                        listView.smoothScrollToPosition(chatAdapter.getCount() - 1);
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached because later callbacks and worker threads use it as the Context.
        activity = this.getActivity();
        Logger.log(TAG, "onCreate");
        dao = DataloggingDao.getInstance();
        // Only DataLoggingActivity supplies the selected record. Any other host gets -1.
        if (activity instanceof DataLoggingActivity) {
            dataloggingId = ((DataLoggingActivity) activity).getSelectedIndex();
        } else {
            dataloggingId = -1;
        }

        // Connection and server lookups run on a worker thread; each step runs only if it is not
        // already done.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!DataLogConnection.getInstance().isConnected()) {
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
            }
        }).start();
        // Runs on the calling thread right after the worker starts, so it reads the local row
        // without waiting for the connection.
        serverId = dao.getDataloggingById(dataloggingId).getServerId();

        // Recreated on every onCreate and cleared in onDestroy, so it only holds sends started by
        // this instance.
        pendingMessages = Collections.synchronizedMap(new HashMap<Integer, DataloggingChatBean>());

        // register the network receiver
        IntentFilter filter = new IntentFilter();
        // Paired with unregisterReceiver in onDestroy; the two must stay together.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        activity.registerReceiver(networkReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.chat, null);
        chatHeadView = (DataloggingChatHeadView) rootView.findViewById(R.id.chat_head);
        // Clicks on the head view reach onClick, which matches buttons by identity and popup rows
        // by id.
        chatHeadView.setOnClickListener(this);
        listView = (ListView) rootView.findViewById(R.id.listview);

        textModeView = rootView.findViewById(R.id.text_mode);
        switchInputModeButton = (ImageButton) rootView.findViewById(R.id.switch_input_mode);
        // This button starts audio recording.
        switchInputModeButton.setOnClickListener(this);
        sendTextButton = (Button) rootView.findViewById(R.id.send_text);
        sendTextButton.setOnClickListener(this);
        editText = (EditText) rootView.findViewById(R.id.edit_text);
        sendFileButton = (ImageButton) rootView.findViewById(R.id.send_file);
        sendFileButton.setOnClickListener(this);
        takePhotoButton = (ImageButton) rootView.findViewById(R.id.take_photo);
        takePhotoButton.setOnClickListener(this);

        // Must be loaded before any recording or playback formats a time.
        timeFormat = getResources().getString(R.string.timer_format1);
        // Needs listView bound, so it runs after the lookups above.
        loadMessages();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume so changes made in the form opened by onPressEdit show in the
        // head view.
        dataloggingBean = dao.getDataloggingById(dataloggingId);
        chatHeadView.setDataloggingValues(dataloggingBean);
        chatHeadView.setDataloggingChatHeadListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        hideKeyboard();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log(TAG, "onDestroy");
        // Clears the shared static id so no later poll uses this record.
        serverId = -1;
        if (playing && audioPlayer != null) {
            audioPlayer.stopPlaying();
            playing = false;
        }
        // Stops timer ticks, which would otherwise keep touching this fragment's views.
        uiHandler.removeMessages(UPDATE_RECORD_TIMER);
        // Interrupts a background save that may still be running.
        if (syncThread != null && !syncThread.isInterrupted()) {
            syncThread.interrupt();
            syncThread = null;
        }
        if (recording) {
            recording = false;
            DataloggingMedia.stopRecording(recorder);
        }

        // Resets the shared FTP connection manager when the chat closes.
        ChatFtpConnectionManager.getInstance().reset();

        // Matches the registration in onCreate.
        activity.unregisterReceiver(networkReceiver);
        networkConnected = false;
        // Drops queued polls and resend timeouts so none fire after destroy.
        uiHandler.removeMessages(SEND_TASK_LIST);
        uiHandler.removeMessages(SHOW_RESEND);
        if (pendingMessages != null) {
            pendingMessages.clear();
        }
    }

    /**
     * Reacts to connectivity changes. The first connected or connecting network after a disconnect
     * starts one connect-and-poll thread. No such network stops the poll loop.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {

                ConnectivityManager connectMgr = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                boolean isNetAvailable = false;
                // Every network is checked; any one connected or connecting counts as available.
                NetworkInfo[] info = connectMgr.getAllNetworkInfo();
                for (int i = 0; i < info.length; i++) {
                    if (info[i].isConnectedOrConnecting())
                        isNetAvailable = true;
                    // 判断网络连接是否可用
                    if (info[i].isConnectedOrConnecting() && !networkConnected) {
                        Logger.log(TAG, "network connect");
                        // Set before the thread starts, so later entries in this loop and later
                        // broadcasts start no second thread until a disconnect clears it.
                        networkConnected = true;

                        // Connecting may block, so it runs off the main thread. Polling starts
                        // only if the connection succeeded.
                        new Thread() {
                            @Override
                            public void run() {
                                if (!DataLogConnection.getInstance().isConnected()) {
                                    // connect to data log server
                                    DataLogConnection.getInstance().connect();
                                }
                                if (DataLogConnection.getInstance().isConnected()) {
                                    scheduleServerPoll();
                                }
                            }
                        }.start();
                    }
                }

                // No network connected or connecting: the flag resets and the queued poll is
                // removed.
                if (isNetAvailable == false) {
                    Logger.log(TAG, "network disconnect");
                    networkConnected = false;
                    uiHandler.removeMessages(SEND_TASK_LIST);
                }
            }
        }
    };

    /**
     * Rebuilds the list from the database, choosing which rows to show. It then saves, on a
     * background thread, any messages the host activity collected before this screen opened.
     */
    private void loadMessages() {
        // A previous save thread is interrupted before a new one may start.
        if (syncThread != null && !syncThread.isInterrupted()) {
            syncThread.interrupt();
            syncThread = null;
        }
        List<DataloggingChatBean> chatBeanList = dao.listChats(dataloggingId);
        // The list is always rebuilt into a new adapter, which listView is rebound to below.
        DataloggingChatAdapter adapter = chatAdapter = new DataloggingChatAdapter(activity, 0,
                new ArrayList<DataloggingChatBean>());
        for (DataloggingChatBean bean : chatBeanList) {
            if (bean.getFromType() == 0) { // FROM SELF.
                // Own text or audio messages not at send status 1 are shown as failed, so the
                // resend action appears.
                if (bean.getSendStatus() != 1 && (bean.getMsgType() == 1 || bean.getMsgType() == 2)) {
                    bean.setFailed(true);
                }
            } else if (bean.getFromType() == 1) { // FROM Other.
                // Incoming messages of types other than 1 and 5 carry an attachment, whose receive
                // status decides whether the row is shown.
                if (bean.getMsgType() != 1 &&
                        bean.getMsgType() != 5) {
                    DataloggingAttachmentBean dataloggingAttachmentBean = bean.getDataloggingAttachmentBean(activity);
                    // No attachment record: the row is left out.
                    if (dataloggingAttachmentBean == null) {
                        continue;
                    } else if (dataloggingAttachmentBean.getReceiveSatus() == 0 || dataloggingAttachmentBean.getReceiveSatus() == 3) {
                        new AttachmentDownloader(uiHandler, bean, activity).start();
                        continue;
                    } else if (dataloggingAttachmentBean.getReceiveSatus() == 1) {
                        continue;
                    }
                }
            }
            adapter.add(bean);
        }
        adapter.setResendListener(this);
        adapter.setActionListener(this);
        listView.setAdapter(adapter);
        // Scrolls to the newest message.
        listView.setSelection(listView.getCount() - 1);

        // Save the messages held by the activity, then clear them there.
        if (activity instanceof SupportActivity) {
            // Messages the activity collected while this fragment was not showing.
            List<DataloggingChatBean> messages = ((DataLoggingActivity) activity).chatList;
            if (messages != null) {
                // Saving may hit the database many times, so it runs off the main thread.
                syncThread = new Thread() {
                    @Override
                    public void run() {
                        synchronized (lock) {
                            // Re-read under the lock, because another save thread may already have
                            // consumed and cleared the list.
                            List<DataloggingChatBean> messages = ((DataLoggingActivity) activity).chatList;
                            if (messages != null) {
                                saveReceivedMessages(messages);
                                ((DataLoggingActivity) activity).setChatList(null);
                            }
                        }
                    }
                };
                syncThread.start();
            }
        }
    }

    @Override
    public void onPressBack() {
        if (syncThread != null && !syncThread.isInterrupted()) {
            syncThread.interrupt();
            syncThread = null;
        }
        if (activity instanceof SupportActivity) {
            ((DataLoggingActivity) activity).showTaskListFragment();
        }
    }

    @Override
    public void onPressEdit() {
        // editOpened blocks a second launch until request 7 returns and clears it.
        if (!editOpened) {
            // The datalogging's own form, read-only as opened from the chat (the send page).
            Intent intent = new Intent(activity, DataLoggingNewActivity.class);
            intent.putExtra("dataLoggingId", dataloggingId);
            intent.putExtra("isFromSendPage", true);
            startActivityForResult(intent, 7);
            editOpened = true;
        }
    }

    @Override
    public void onCompletion(MediaPlayer p) {
        playControlButton.setImageResource(R.drawable.play_record_sound);
        playing = false;
        uiHandler.removeMessages(UPDATE_RECORD_TIMER);
        secondsText.setText(null);
        durationText.setText(durationText.getText().subSequence(2, durationText.length()));
    }

    @Override
    public void onClick(View v) {
        if (v == switchInputModeButton) {
            startRecording();
        } else if (v == controlRecordButton) {
            stopRecording();
        } else if (v == cancelRecordButton) {
            cancelRecording();
        } else if (v == playControlButton) {
            togglePlay();
        } else if (v == sendRecordButton) {
            sendRecord();
        } else if (v == sendFileButton) {
            showPopup(sendFileButton);
        } else if (v == takePhotoButton) {
            // The capture uses request code 1; onActivityResult sends photoFile when it returns
            // OK.
            photoFile = DataloggingMedia.captureImage(this, 1, false);
        } else if (v.getId() == R.id.linearLayout1) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            openShootApp();
        } else if (v.getId() == R.id.linearLayout2) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            openPdfApp();
        } else if (v.getId() == R.id.send_text) {
            // The keyboard is hidden before the send clears the text field.
            hideKeyboard();
            sendText();
        }
    }

    /**
     * Acts only from idle state 0. State 1 stays set through review until cancelRecording resets
     * it.
     */
    private void startRecording() {
        if (recordState == 0) {
            recordState = 1;
            if (recordingView == null) {
                // The stub can be inflated only once, so later recordings reuse the inflated view.
                recordingView = ((ViewStub) rootView.findViewById(R.id.chat_recording)).inflate();
            }
            // Rebound on every start, since stopRecording pointed these at the review panel.
            secondsText = (TextView) recordingView.findViewById(R.id.seconds);
            durationText = (TextView) recordingView.findViewById(R.id.duration_seconds);
            controlRecordButton = (ImageButton) recordingView.findViewById(R.id.control_record);
            controlRecordButton.setOnClickListener(this);
            cancelRecordButton = (ImageButton) recordingView.findViewById(R.id.cancel_record);
            cancelRecordButton.setOnClickListener(this);

            recordingView.setVisibility(View.VISIBLE);
            textModeView.setVisibility(View.GONE);

            recording = true;
            controlRecordButton.setImageResource(R.drawable.recording);
            ((AnimationDrawable) controlRecordButton.getDrawable()).start();
            // The audio directory is created on demand before the file is named in it.
            DataloggingMedia.audioDir.mkdirs();
            recordFile = new File(DataloggingMedia.audioDir, DataloggingMedia.audioFileName());
            // 180 s limit passed to the recorder; updateRecordTimer applies the same limit.
            int duration = 180 * 1000;
            recorder = DataloggingMedia.startRecording(activity, recordFile, duration);

            // The timer counts from here; updateRecordTimer then reschedules itself once per
            // second.
            recordStartTime = SystemClock.uptimeMillis();
            updateRecordTimer();

            // Shows the limit as 3 minutes 0 seconds.
            durationText.setText("/ " + String.format(timeFormat, 3, 0));
        }
    }

    /**
     * Stores the reviewed recording as an audio message (type 2) and shows it. A 10 s SHOW_RESEND
     * timeout then marks it failed unless markSent removes that timeout.
     */
    private void sendRecord() {
        if (recordFile != null && (recordFile.exists() && recordFile.isFile())) {
            // Closes the panels and stops the player first; the recorded file is kept.
            cancelRecording();
            // 1. Save message to database.
            DataloggingChatBean chat = new DataloggingChatBean();
            chat.setCreateTime(System.currentTimeMillis());
            chat.setFromType(0); // 0 self, 1 other.
            chat.setDataloggingId(dataloggingId);
            chat.setMsgType(2);
            chat.setSendStatus(0);

            DataloggingAttachmentBean dataloggingAttachmentBean = new DataloggingAttachmentBean();
            dataloggingAttachmentBean.setAttachType(chat.getMsgType());
            dataloggingAttachmentBean.setDataloggingId(chat.getDataloggingId());
            dataloggingAttachmentBean.setFromType(chat.getFromType());
            dataloggingAttachmentBean.setLocalPath(recordFile.getAbsolutePath());
            dataloggingAttachmentBean.setServerPath(buildServerPath(recordFile));
            dataloggingAttachmentBean.setSendSatus(0);
            // The attachment row goes in first so its id can be stored on the chat row.
            chat.setAttachId((int) dao.insertAttachment(dataloggingAttachmentBean));
            lastInsertedId = dao.insertChat(chat, false);

            // 2. Display message.
            chat.setId((int) lastInsertedId);
            // Read back so the displayed bean carries every stored column.
            DataloggingChatBean bean = dao.getChatById((int) lastInsertedId);
            uiHandler.sendMessage(uiHandler.obtainMessage(1, bean));

            // 3. Mark as failed if no confirmation arrives in time.
            uiHandler.sendMessageDelayed(uiHandler.obtainMessage(SHOW_RESEND, bean), 10000);
        }
    }

    /**
     * Stores and shows an outgoing attachment of the given type: 3 for images and 7 for PDFs in
     * this fragment. No resend timeout is queued here.
     */
    private void sendFile(File file, int type) {
        if (file != null && (file.exists() && file.isFile())) {
            // 1. Save message to database.
            DataloggingChatBean chat = new DataloggingChatBean();
            chat.setCreateTime(System.currentTimeMillis());
            chat.setFromType(0); // 0 self, 1 other.
            chat.setDataloggingId(dataloggingId);
            chat.setMsgType(type);
            chat.setSendStatus(0);

            DataloggingAttachmentBean dataloggingAttachmentBean = new DataloggingAttachmentBean();
            dataloggingAttachmentBean.setAttachType(chat.getMsgType());
            dataloggingAttachmentBean.setDataloggingId(chat.getDataloggingId());
            dataloggingAttachmentBean.setFromType(chat.getFromType());
            dataloggingAttachmentBean.setLocalPath(file.getAbsolutePath());
            dataloggingAttachmentBean.setServerPath(buildServerPath(file));
            dataloggingAttachmentBean.setSendSatus(0);
            chat.setAttachId((int) dao.insertAttachment(dataloggingAttachmentBean));
            lastInsertedId = dao.insertChat(chat, false);

            // 2. Display message.
            chat.setId((int) lastInsertedId);
            DataloggingChatBean bean = dao.getChatById((int) lastInsertedId);
            uiHandler.sendMessage(uiHandler.obtainMessage(1, bean));
        }
    }

    /**
     * Starts or stops playback of the last recording. Playback reuses the recording timer,
     * counting up from a fresh start time.
     */
    private void togglePlay() {
        if (!audioPlayer.isPlaying()) {
            audioPlayer.loadFile(recordFile.getAbsolutePath());
            // For example, 75400 ms gives minutes 75400/1000/60 = 1 and seconds 75 % 60 = 15.
            String formatedSeconds = String.format(timeFormat, recordDuration / 1000 / 60,
                    (recordDuration / 1000) % 60);
            durationText.setText("/ " + formatedSeconds);
            audioPlayer.play();
            // Resets the base so the timer shows elapsed playback, not recording time.
            recordStartTime = SystemClock.uptimeMillis();
            playing = true;
            updateRecordTimer();
            audioPlayer.setOnCompletionListener(this);
            playControlButton.setImageResource(R.drawable.stop_record_sound);
        } else {
            // Stopping by hand shows the plain duration without the "/ " prefix, as stopRecording
            // does.
            audioPlayer.stopPlaying();
            secondsText.setText(null);
            playing = false;
            String formatedSeconds = String.format(timeFormat, recordDuration / 1000 / 60, (recordDuration / 1000) % 60);
            durationText.setText(formatedSeconds);
            uiHandler.removeMessages(UPDATE_RECORD_TIMER);
            playControlButton.setImageResource(R.drawable.play_record_sound);
        }
    }

    /**
     * Stops any running recorder and player and returns to text input. Called both to discard a
     * recording and before sending one.
     */
    private void cancelRecording() {
        if (recording) {
            recording = false;
            DataloggingMedia.stopRecording(recorder);
        }
        // Back to idle, so the next tap on the switch button can start recording again.
        recordState = 0;
        if (audioPlayer != null) {
            audioPlayer.stopPlaying();
            if (playControlButton != null) {
                playControlButton.setImageResource(R.drawable.play_record_sound);
            }
            secondsText.setText(null);
            durationText.setText(null);
        }
        textModeView.setVisibility(View.VISIBLE);
        if (recordingView != null) {
            recordingView.setVisibility(View.GONE);
        }
        if (completedView != null) {
            completedView.setVisibility(View.GONE);
        }
    }

    private void stopRecording() {
        // Measured from the same uptime base the timer uses.
        recordDuration = SystemClock.uptimeMillis() - recordStartTime;

        // Recordings under one second are discarded rather than offered for review.
        if (recordDuration < 1000) {
            cancelRecording();
        } else {
            recording = false;
            DataloggingMedia.stopRecording(recorder);

            // Inflated once. Its play and send buttons are bound only then.
            if (completedView == null) {
                completedView = ((ViewStub) rootView.findViewById(R.id.completed_recording))
                        .inflate();
                playControlButton = (ImageButton) completedView.findViewById(R.id.play_control);
                playControlButton.setOnClickListener(this);
                sendRecordButton = (Button) completedView.findViewById(R.id.send_record);
                sendRecordButton.setOnClickListener(this);
            }
            // Rebound on every stop, because startRecording pointed these fields at the recording
            // panel.
            cancelRecordButton = (ImageButton) completedView.findViewById(R.id.cancel_record);
            cancelRecordButton.setOnClickListener(this);
            secondsText = (TextView) completedView.findViewById(R.id.seconds);
            durationText = (TextView) completedView.findViewById(R.id.duration_seconds);

            completedView.setVisibility(View.VISIBLE);
            recordingView.setVisibility(View.GONE);
            textModeView.setVisibility(View.GONE);

            String formatedSeconds = String.format(timeFormat, recordDuration / 1000 / 60,
                    (recordDuration / 1000) % 60);
            durationText.setText(formatedSeconds);
        }
    }

    /**
     * Stores, sends and shows a text message (type 1), then queues its 10 s resend timeout.
     */
    private void sendText() {
        final String content = editText.getText().toString();
        // Empty input sends nothing.
        if (content == null || content.length() == 0) {
            return;
        }
        editText.setText(null);

        // 1. Save message to database.
        pendingBean = new DataloggingChatBean();
        pendingBean.setContent(content);
        pendingBean.setCreateTime(System.currentTimeMillis());
        pendingBean.setFromType(0); // 0 self, 1 other.
        pendingBean.setDataloggingId(dataloggingId);
        pendingBean.setMsgType(1);
        pendingBean.setReadStatus(1);
        pendingBean.setAttachId(0);
        pendingBean.setSendStatus(0);
        lastInsertedId = dao.insertChat(pendingBean, false);

        // 2. Send message to server.
        pendingBean.setId((int) lastInsertedId);
        // Replaced with the database copy. pendingMessages, the display and SHOW_RESEND all get
        // this same instance, which markSent needs because removeMessages matches the object by
        // identity.
        pendingBean = dao.getChatById((int) lastInsertedId);
        // Registered before the send thread starts, so a fast confirmation already finds it.
        pendingMessages.put(pendingBean.getId(), pendingBean);
        final int chatId = pendingBean.getId();
        // Network I/O is kept off the main thread.
        new Thread() {
            @Override
            public void run() {
                sendMessageToServer(chatId, 1,
                        content);
            }
        }.start();

        // 3. Display message.
        uiHandler.sendMessage(uiHandler.obtainMessage(1, pendingBean));

        // 4. Show the resend button if no confirmation arrives in time.
        uiHandler.sendMessageDelayed(uiHandler.obtainMessage(SHOW_RESEND, pendingBean),
                10000);
    }

    /**
     * Called from worker threads. It builds the outgoing message from the static serverId and the
     * local chat id, and posts any callback to callbackHandler.
     */
    private void sendMessageToServer(int clientChatId, int msgType, String content) {
        DataLoggingMessage message = new DataLoggingMessage();
        message.setServer_id(serverId);
        message.setChat_id(clientChatId);
        message.setMsg_type(msgType);
        message.setContent(content);
        // Newest local chat time in seconds; right after an insert, that is the message being
        // sent.
        message.setLast_reply_time(dao.getLatestChat(dataloggingId).getCreateTime() / 1000);

        // Without a connection nothing is sent, and the queued SHOW_RESEND later marks the message
        // failed.
        if (DataLogConnection.getInstance().isConnected()) {
            DataloggingChatServer.getInstance(DataLogConnection.getInstance()).sendChatMessage(
            		message, new SelectionCallback() {

						// The id passed here is looked up in pendingMessages by markSent, under
						// code -4.
						@Override
						public void onSelect(int messageId) {
							Message msg = new Message();
							msg.what = -4;
							msg.arg1 = messageId;
							callbackHandler.sendMessage(msg);
						}

						@Override
						public void onCancel() {
							// Code -3 reaches callbackHandler's default branch and is ignored.
							callbackHandler.sendEmptyMessage(-3);
						}

                    });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // A successful capture is sent as an image (type 3).
                if (resultCode == DataLoggingActivity.RESULT_OK) {
                    sendFile(photoFile, 3);
                }
                break;
            case 4:
                // Any result other than OK discards the reference to the recording file.
                if (resultCode != DataLoggingActivity.RESULT_OK) {
                    recordFile = null;
                }
                break;
            case 5:
                if (DataLoggingActivity.RESULT_OK == resultCode) {
                    if (data != null) {
                        // Paths come from the "selectImage" extra. Each existing file is sent
                        // separately as type 3.
                        ArrayList<String> imagePathList = data.getStringArrayListExtra("selectImage");
                        if (imagePathList != null) {
                            for (int i = 0; i < imagePathList.size(); i++) {
                                File file = new File(imagePathList.get(i));
                                if (file != null && file.exists()) {
                                    sendFile(file, 3);
                                }
                            }
                        }
                    }
                }
                break;
            case 6:
                if (DataLoggingActivity.RESULT_OK == resultCode) {
                    if (data != null) {
                        // Paths come from the "selectPDF" extra. Each existing file is sent as
                        // type 7.
                        ArrayList<String> pdfPathList = data.getStringArrayListExtra("selectPDF");
                        if (pdfPathList != null) {
                            for (int i = 0; i < pdfPathList.size(); i++) {
                                File file = new File(pdfPathList.get(i));
                                if (file != null && file.exists()) {
                                    sendFile(file, 7);
                                }
                            }
                        }
                    }
                }
                break;
            case 7:
                // The form closed, so onPressEdit may open it again.
                editOpened = false;
                break;
        }
    }

    /**
     * Unconfirmed outgoing messages keyed by local chat id. Entries are added on send, forward and
     * text resend and removed by markSent.
     */
    private Map<Integer, DataloggingChatBean> pendingMessages;

    /**
     * Receives server callbacks re-posted from worker threads: -2 carries a fetched list and -4 a
     * confirmed id. Other codes are ignored.
     */
    private Handler callbackHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -2:
                    final List<DataloggingChatBean> messages = (List<DataloggingChatBean>) msg.obj;
                    syncMessages(messages);
                    break;
                case -4:
                    int messageId = msg.arg1;
                    markSent(messageId);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The current background save thread. Each new save or list load interrupts the previous one.
     */
    private Thread syncThread = null;
    /**
     * Read and written on the main thread; set while the datalogging form is open.
     */
    private volatile boolean editOpened = false;
    private DataloggingChatBean pendingBean = null;

    /**
     * Saves a fetched list on a new background thread under lock. A null list is ignored.
     */
    private void syncMessages(final List<DataloggingChatBean> messages) {
        if (messages != null) {
            if (syncThread != null && !syncThread.isInterrupted()) {
                syncThread.interrupt();
                syncThread = null;
            }

            syncThread = new Thread() {
                @Override
                public void run() {
                    synchronized (lock) {
                        saveReceivedMessages(messages);
                    }
                }
            };
            syncThread.start();
        }
    }

    /**
     * Confirms one outgoing message. The status becomes 1 in memory and in the database, the
     * resend timeout is cancelled and the entry is removed. Ids not in pendingMessages are
     * ignored.
     */
    private void markSent(int messageId) {
        if (pendingMessages.size() > 0) {
            DataloggingChatBean bean = pendingMessages.get(messageId);
            if (bean != null) {
                // 1. Change chat bean.
                bean.setSendStatus(1);

                // 2. Sync sent status to database.
                ContentValues cv = new ContentValues();
                cv.put("SEND_STATUS", bean.getSendStatus());
                dao.updateChat(cv, bean.getId());

                // Messages other than text also update their attachment row to 1.
                if (bean.getMsgType() != 1) {
                    DataloggingAttachmentBean attachment = bean.getDataloggingAttachmentBean(activity);
                    cv = new ContentValues();
                    attachment.setSendSatus(1);
                    cv.put("SEND_STATUS", attachment.getSendSatus());
                    dao.updateAttachment(cv, attachment.getId());
                }

                // Cancel the showing of resend button.
                if (bean.getFromType() == 0
                        && (bean.getMsgType() == 1 || bean.getMsgType() == 2)) {
                    // Only own text and audio messages ever get a resend timeout, so only those
                    // are cancelled.
                    uiHandler.removeMessages(SHOW_RESEND, bean);
                }

                // 4. Remove pending message.
                pendingMessages.remove(messageId);
            }
        }
    }

    /**
     * Saves a message received from the server, with an attachment record for
     * non-text messages, and passes it to the UI handler.
     *
     * @param message
     */
    private synchronized void saveReceivedMessage(DataloggingChatBean message) {
        // Only plain messages are stored; entries carrying a result or an error are skipped.
        if (message.getResult() == null && message.getError() == null) {
            if (message.getDataloggingId() == 0) {
                // A message without a local datalogging id is linked by its server id.
                message.setDataloggingId(DataloggingDao.getInstance().getIdByServerId(message.getServerID()));
            }
            if (message.getMsgType() != 1 && message.getMsgType() != 5) {
                // Save attachment to database
                DataloggingAttachmentBean bean = new DataloggingAttachmentBean();
                bean.setAttachType(message.getMsgType());
                bean.setDataloggingId(message.getDataloggingId());
                bean.setFromType(message.getFromType());
                // The download source is the attachment server prefix joined with the message
                // content.
                bean.setServerPath(DataloggingUploader.getInstance().attachServer + message.getContent());
                // Local folder chosen by type: 3 photos, 7 PDFs, 2 audio, anything else others.
                if (message.getMsgType() == 3) {
                    bean.setLocalPath(DataloggingMedia.photosDir + "/" + localFileName(message.getContent()));
                } else if (message.getMsgType() == 7) {
                    bean.setLocalPath(DataloggingMedia.pdfsDir + "/" + localFileName(message.getContent()));
                } else if (message.getMsgType() == 2) {
                    bean.setLocalPath(DataloggingMedia.audiosDir + "/" + localFileName(message.getContent()));
                } else {
                    bean.setLocalPath(DataloggingMedia.othersDir + "/" + localFileName(message.getContent()));
                }
                // Receive status 0 makes loadMessages start a download if the list is rebuilt
                // before the file arrives.
                bean.setReceiveSatus(0);
                message.setAttachId((int) dao.insertAttachment(bean));
            }
            // Save message to database
            message.setId((int) dao.insertChat(message, true));

            // Attachment messages go to the downloader. Text and type 5 instead trigger a full
            // reload through arg1 -100.
            if (message.getMsgType() != 1 && message.getMsgType() != 5) {
                // Load attachment.
                uiHandler.sendMessage(uiHandler.obtainMessage(LOAD_ATTACHMENT_DATA, message));
            } else {
                // Reload the message list.
                Message msg = new Message();
                msg.arg1 = -100;
                msg.what = 1;
                msg.obj = message;
                uiHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Strips any directory part from the adapter's file name, for example "a/b/c.jpg" becomes
     * "c.jpg". A null name is returned unchanged.
     */
    private static String localFileName(String content) {
        String name = DataloggingChatAdapter.getFileName(content);
        if (name == null) {
            return name;
        }
        return new File(name).getName();
    }

    /**
     * Stores each fetched message at most once. Entries without a positive server chat id, or
     * already stored under that id, are skipped.
     */
    private synchronized void saveReceivedMessages(List<DataloggingChatBean> messages) {
        for (DataloggingChatBean bean : messages) {
            int serverChatId = bean.getMserverChatId();
            if (serverChatId > 0) {
                if (DataloggingDao.getInstance().getChatByServerChatId(serverChatId) != null) {
                    continue;
                }
                saveReceivedMessage(bean);
            }
        }
    }

    /**
     * Shows the attachment menu, 295 by 137 dp, just below the given view.
     */
    private void showPopup(View view) {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        popupWindow = new PopupWindow(activity);
        View chatPopup = LayoutInflater.from(activity).inflate(R.layout.chat_popwindow, null);
        popupWindow.setContentView(chatPopup);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setWidth(Util.dipInt(activity, 295));
        popupWindow.setHeight(Util.dipInt(activity, 137));
        // Needs a background drawable, here transparent, for outside touches to dismiss the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.showAsDropDown(view, 0, 0);
        View shoot = chatPopup.findViewById(R.id.linearLayout1);
        View pdf = chatPopup.findViewById(R.id.linearLayout2);
        // Both rows call back into onClick, which matches them by view id.
        shoot.setOnClickListener(this);
        pdf.setOnClickListener(this);
    }

    /**
     * Opens the external photo app by explicit component. Its selection returns as request 5. If
     * it is not installed, the user gets a confirm dialog instead.
     */
    private void openShootApp() {
        try {
            Intent inShoot = new Intent();
            ComponentName cn = new ComponentName("com.zalrivo.shoot", "com.zalrivo.shoot.activity.EntryActivity");
            inShoot.setComponent(cn);
            inShoot.setAction(Intent.ACTION_MAIN);
            inShoot.putExtra("Language", LanguageManager.getCurrentLanguage());
            // Passes the current language and a mode value of 20 to the external app.
            inShoot.putExtra("type", 20);
            startActivityForResult(inShoot, 5);

        } catch (ActivityNotFoundException anfe) {
            String message = getResources().getString(R.string.message);
            getResources().getString(R.string.class_not_find);
            String content = getResources().getString(R.string.are_you_install_apk);
            DialogFactory.newConfirmBuilder(activity, message, content, false,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (dialog != null) {
                                dialog.cancel();
                            }
                        }
                    }).show();
            anfe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as openShootApp for the PDF app. The type value uses the extra name "actionType", and
     * the result returns as request 6.
     */
    private void openPdfApp() {
        try {
            Intent inPDF = new Intent();
            ComponentName cn = new ComponentName("com.zalrivo.pdfpreview", "com.zalrivo.pdfpreview.activity.EntryActivity");
            inPDF.setComponent(cn);
            inPDF.setAction(Intent.ACTION_MAIN);
            inPDF.putExtra("Language", LanguageManager.getCurrentLanguage());
            inPDF.putExtra("actionType", 20);
            startActivityForResult(inPDF, 6);

        } catch (ActivityNotFoundException anfe) {
            String message = getResources().getString(R.string.message);
            getResources().getString(R.string.class_not_find);
            String content = getResources().getString(R.string.are_you_install_apk);
            DialogFactory.newConfirmBuilder(activity, message, content, false,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (dialog != null) {
                                dialog.cancel();
                            }
                        }
                    }).show();
            anfe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first poll runs 5 s later; after that SEND_TASK_LIST reschedules itself every 20 s while
     * connected.
     */
    private void scheduleServerPoll() {
        uiHandler.sendEmptyMessageDelayed(SEND_TASK_LIST, 5000);
    }

    @Override
    public void onItemRemoved(DataloggingChatBean chat) {
        dao.deleteAttachment(chat.getDataloggingAttachmentBean(activity).getId());
        dao.deleteChatRow(chat.getId());
    }

    @Override
    public void onItemForwarded(final DataloggingChatBean chat) {
        pendingMessages.put(chat.getId(), chat);
        final DataloggingAttachmentBean attachment = chat.getDataloggingAttachmentBean(activity);
        new Thread() {
            @Override
            public void run() {
                sendMessageToServer(chat.getId(), attachment.getAttachType(), attachment.getServerPath());
            }
        }.start();
    }

    @Override
    public void onItemOpened(DataloggingChatBean chat) {
        chat.setSendStatus(3);
        // Sync sent status to database.
        ContentValues cv = new ContentValues();
        cv.put("SEND_STATUS",
                chat.getSendStatus());
        dao.updateChat(cv, chat.getId());

        DataloggingAttachmentBean attachment = chat.getDataloggingAttachmentBean(activity);
        cv = new ContentValues();
        attachment.setSendSatus(3);
        cv.put("SEND_STATUS",
                attachment.getSendSatus());
        dao.updateAttachment(cv, attachment.getId());
    }

    @Override
    public void onResend(final DataloggingChatBean chat) {
        // Only text messages are put back in pendingMessages, and only if this instance is not
        // already there.
        if (chat.getMsgType() == 1 && pendingMessages.get(chat.getId()) != chat) {
            pendingMessages.put(chat.getId(), chat);
        }
        chat.setFailed(false);
        if (chat.getMsgType() == 1) {
            new Thread() {
                @Override
                public void run() {
                    sendMessageToServer(chat.getId(), 1, chat.getContent());
                }
            }.start();
            uiHandler.sendMessageDelayed(uiHandler.obtainMessage(SHOW_RESEND, chat), 10000);
        } else if (chat.getMsgType() == 2) {
            chat.getDataloggingAttachmentBean(activity).setSendSatus(0);
            uiHandler.sendMessageDelayed(uiHandler.obtainMessage(SHOW_RESEND, chat), 10000);
        }
        // Redraws the rows so the failed state clears at once.
        chatAdapter.notifyDataSetInvalidated();
    }

    /**
     * Refreshes the elapsed time while recording or playing and queues the next tick on the next
     * whole second. It stops when both flags are false.
     */
    private void updateRecordTimer() {
        if (recording || playing) {
            long duration = SystemClock.uptimeMillis() - recordStartTime;
            // Recording stops itself at 180 s; playback has no limit here.
            if (duration >= 1000 * 180 && recording) {
                stopRecording();
            } else {
                String output = DataloggingMedia.formatDuration(duration, false);
                secondsText.setText(output);
                // Aligns ticks to whole seconds, for example elapsed 2350 ms gives a next delay of
                // 650 ms.
                long next = 1000 - duration % 1000;
                uiHandler.sendEmptyMessageDelayed(UPDATE_RECORD_TIMER, next);
            }
        }
    }

    /**
     * Builds the upload path from the remote base directory, the car folder and default model, and
     * a random UUID name. The UUID keeps names unique, and the extension starts at the file name's
     * first dot.
     */
    public String buildServerPath(File attach) {
        String path = attach.getName();
        // The first dot is used, so "rec.2.amr" keeps ".2.amr"; a name with no dot gets no
        // extension.
        int dot = path.indexOf('.');
        String serverPath = DataloggingUploader.getInstance().remoteBaseDir + "/" + dataloggingBean.getCarFolderName() + AppConfig.getDefaultModel() + "/" + UUID.randomUUID().toString() +
                (dot >= 0 ? path.substring(dot) : "");
        return serverPath;
    }

    private void hideKeyboard() {
        // Hides the keyboard from the text field's window, but only while the input method is
        // active.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
