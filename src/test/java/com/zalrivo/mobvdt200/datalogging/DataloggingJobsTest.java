/*
 * Drives the app's datalogging flows end to end under Robolectric, the way a user would. A Demo
 * diagnosis session is started and the toolbar record button is tapped twice, so the diagnosis
 * engine writes a datalog and opens the new-datalog form. The form is then filled in, saved, sent,
 * listed, searched, deleted, reopened or discussed in chat. The checks cover the screens, the rows
 * stored through DataloggingDao, and the FTP and chat servers that TestDatalogServers runs
 * in-process. The helpers share the application and the form's ActivityController through fields,
 * so awaitForm must run before takePhoto or any other step that drives the form's lifecycle. Every
 * wait goes through await, which advances the main looper in steps so background threads and
 * posted UI work can finish.
 */
package com.zalrivo.mobvdt200.datalogging;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrivo.common.util.FileUtils;
import com.zalrivo.mobvdt200.AppScreens;
import com.zalrivo.mobvdt200.DiagSession;
import com.zalrivo.mobvdt200.MainActivity;
import com.zalrivo.mobvdt200.MobVdtApplication;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.TestBackend;
import com.zalrivo.mobvdt200.TestDatalogServers;
import com.zalrivo.mobvdt200.activity.DataLoggingActivity;
import com.zalrivo.mobvdt200.database.DataloggingDao;
import com.zalrivo.mobvdt200.datalogging.callback.DataLogConnection;
import com.zalrivo.mobvdt200.datalogging.fragment.ChatFragment;
import com.zalrivo.mobvdt200.datalogging.media.DataloggingUploader;
import com.zalrivo.mobvdt200.diagnose.ui.menu.MenuActivity;
import com.zalrivo.mobvdt200.diagnose.ui.troublecode.TroubleCodeActivity;
import com.zalrivo.mobvdt200.service.VCIConnectCheckService;
import com.zalrivo.mobvdt200.threadcase.ScanDataChecker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.concurrent.Callable;

import standin.chat.ChatServer;
import standin.datalog.DatalogRecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The datalogging jobs (#38-#42), each from the app's start as a new user would do them (a datalog
 * recorded with the record button during a Demo diagnosis), against the FTP, chat and backend
 * stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class DataloggingJobsTest {

    /**
     * The Application Robolectric creates for the current test; set in freshInstall and used for
     * string resources, started intents and shadow lookups.
     */
    private Application app;
    /**
     * Created and bound in freshInstall so the app's bindService calls for VCIConnectCheckService
     * receive its binder; destroyed in tearDown.
     */
    private ServiceController<VCIConnectCheckService> vciService;
    /**
     * Controller of the latest new-datalog form, set only by awaitForm; takePhoto and the FTP-down
     * test drive its lifecycle through it, so awaitForm must have run earlier in the same test.
     */
    private ActivityController<DataLoggingNewActivity> formController;

    @Before
    public void freshInstall() throws Exception {
        // the stand-in offers a newer app by default, which makes the app ask for its update first
        TestBackend.get().getAppUpdate().setAppVersion("1.01");
        TestDatalogServers.start();
        app = RuntimeEnvironment.getApplication();
        // A very tall screen makes ListView lay out every row as a child, so row and chatRow can
        // find rows by walking getChildCount, which only counts laid-out children.
        RuntimeEnvironment.setQualifiers("h1600dp");
        // With a mounted state, the app's external-storage checks pass before it writes datalogs
        // and zips.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the device's storage has room (saving asks for 20 MB free)
        ShadowStatFs.registerStats(FileUtils.getSdCardPath(), 100000, 60000, 60000);
        DataloggingProcess.start();
        // Removes datalog files left by earlier tests, so each test sees only the datalogs it
        // records itself.
        FileUtils.deleteRecursive(new File(ScanDataChecker.appScanDir));
        vciService = Robolectric.buildService(VCIConnectCheckService.class).create();
        // Registers the binder that the built service returns from onBind; from here on, any bind
        // to this component in the app connects to this service.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, VCIConnectCheckService.class), vciService.get().onBind(null));
    }

    @After
    public void tearDown() throws Exception {
        // Ends every diagnosis session before the service it binds to is destroyed.
        DiagSession.endAll();
        vciService.destroy();
        // DataLogConnection is a singleton, so without this disconnect the next test would start
        // with the chat connection already open.
        DataLogConnection.getInstance().disconnect();
    }

    /**
     * Recording starts on the menu and continues while the user moves to the trouble code screen;
     * it stops there, and the form must carry the Demo vehicle and the datalog file.
     */
    @Test
    public void recordADatalogDuringDiagnosis() throws Exception {
        DiagSession session = DiagSession.startInstalled("Demo");
        MenuActivity menu = session.awaitScreen(MenuActivity.class);
        startRecording(menu);
        // The trouble codes are read while recording runs, so the datalog should contain what that
        // screen produced.
        AppScreens.tap(DiagSession.findText(menu.findViewById(R.id.rv_menu), "Read trouble codes"));
        TroubleCodeActivity codes = session.awaitScreen(TroubleCodeActivity.class);
        // The same toolbar button id stops the recording on the trouble code screen as on the
        // menu.
        AppScreens.tap(codes.findViewById(R.id.iv_toolbar_right_2));

        // the engine reports the datalog and the new-datalog form opens filled in
        DataLoggingNewActivity form = awaitForm();
        assertEquals("Demo", text(form, R.id.data_make));
        assertEquals("Demo Sedan", text(form, R.id.data_model));
        assertEquals("2018", text(form, R.id.data_year));
        assertEquals("DEMO0000000000001", text(form, R.id.data_vin));
        String name = text(form, R.id.data_attach);
        assertTrue(name, name.startsWith("Demo_") && name.endsWith(".txt"));
        File datalog = new File(ScanDataChecker.appScanDir + "/DataLog/" + name);
        // The datalog sits in the DataLog folder under the scan directory, named as the form shows
        // it, and its text must mention the trouble-code reading.
        assertTrue(new String(Files.readAllBytes(datalog.toPath()), "UTF-8").contains("open dtc"));
        // The title field's hint is expected to start with a date such as four digits, dash, two
        // digits, dash, two digits and an underscore.
        assertTrue(((EditText) form.findViewById(R.id.data_title)).getHint().toString().matches("\\d{4}-\\d\\d-\\d\\d_.*"));
    }

    @Test
    public void writeAndSaveADatalogWithVoiceAndPhoto() throws Exception {
        DiagSession session = DiagSession.startInstalled("Demo");
        DataLoggingNewActivity form = recordDatalog(session);
        String datalog = text(form, R.id.data_attach);

        type(form, R.id.data_title, "Rough idle");
        File voice = recordVoice(form);
        File photo = takePhoto(form);
        assertEquals(voice.getName(), text(form, R.id.data_attach2));
        assertEquals(photo.getName(), text(form, R.id.data_attach3));

        // The send button is tried first with an empty reason; the form refuses and shows the
        // reason-is-null dialog instead of sending.
        AppScreens.tap(form.findViewById(R.id.flyt_toolbar_right));
        shownDialog(app.getString(R.string.dl_reason_isnull)).dismiss();
        type(form, R.id.data_befause, "Idle hunts between 600 and 1100 rpm");

        // The second toolbar button saves the datalog without sending it.
        AppScreens.tap(form.findViewById(R.id.flyt_toolbar_right2));
        await(form::isFinishing);

        DataLoggingActivity list = openDatalogging(leave(session));
        // The list opens on the sent tab; this radio button switches it to unsent datalogs.
        AppScreens.tap(list.findViewById(R.id.radio_no_send));
        View row = row(list, "Rough idle");
        assertNotNull("listed as unsent", row);
        assertEquals("Demo", text(row, R.id.task_car_name));
        // The row joins model and year with two spaces.
        assertEquals("Demo Sedan  2018", text(row, R.id.text_model_year));
        // saved once, the zip holds the session's datalog and both attachments
        assertEquals(1, DataloggingDao.getInstance().listUnsent().size());
        assertEquals("Idle hunts between 600 and 1100 rpm", DataloggingDao.getInstance().listUnsent().get(0).getContent());
        int id = DataloggingDao.getInstance().listUnsent().get(0).getId();
        // zipNames returns sorted names, so this expected string relies on the datalog, voice and
        // photo names sorting in that order.
        assertEquals("[" + datalog + ", " + voice.getName() + ", " + photo.getName() + "]",
                zipNames(new File(DataloggingDao.getInstance().listAttachments(id).get(0).getLocalPath())).toString());
    }

    @Test
    public void sendADatalogToSupport() throws Exception {
        DiagSession session = DiagSession.startInstalled("Demo");
        DataLoggingNewActivity form = recordDatalog(session);
        String datalog = text(form, R.id.data_attach);
        type(form, R.id.data_title, "No start");
        type(form, R.id.data_befause, "Cranks but does not start");
        // With both fields filled, the first toolbar button sends the datalog; the form finishes
        // once the upload and the chat record are done.
        AppScreens.tap(form.findViewById(R.id.flyt_toolbar_right));
        await(form::isFinishing);
        assertEquals(app.getString(R.string.sendDataloggingSuccess), toastText());

        // the zip reached the FTP folder of the vehicle, the record was created on the chat server
        ChatServer.Record record = recordTitled("No start");
        assertEquals("Demo", record.fields.get("car"));
        assertEquals("Cranks but does not start", record.fields.get("content"));
        // The record's attach field holds the zip's path relative to the FTP server's root folder.
        File uploaded = new File(TestDatalogServers.ftp().getRoot(), record.fields.get("attach"));
        assertTrue(uploaded.getPath(), uploaded.isFile());
        // No voice or photo was added, so the zip holds only the session's datalog.
        assertEquals("[" + datalog + "]", zipNames(uploaded).toString());

        DataLoggingActivity list = openDatalogging(leave(session));
        assertNotNull("listed as sent", row(list, "No start"));
        // The sent row keeps the id that the chat server gave the record.
        assertEquals(record.id, DataloggingDao.getInstance().listSent().get(0).getServerId());
    }

    @Test
    public void sendingWhileTheFtpServerIsDownKeepsTheDatalogUnsent() throws Exception {
        // The FTP server is stopped before the session starts, so every upload attempt in this
        // test fails.
        TestDatalogServers.ftp().stop();
        DiagSession session = DiagSession.startInstalled("Demo");
        DataLoggingNewActivity form = recordDatalog(session);
        type(form, R.id.data_title, "Stalls");
        type(form, R.id.data_befause, "Stalls when warm");
        AppScreens.tap(form.findViewById(R.id.flyt_toolbar_right));
        await(() -> shownDialog(app.getString(R.string.datalogging_send_failed)) != null);
        // The failure dialog is acknowledged with its positive button, after which the form
        // finishes.
        AppScreens.tap(((AlertDialog) shownDialog(app.getString(R.string.datalogging_send_failed)))
                .getButton(DialogInterface.BUTTON_POSITIVE));
        await(form::isFinishing);
        // The finished form is run through pause, stop and destroy, so the single-unsent check
        // below also covers anything the form stores on those callbacks.
        formController.pause().stop().destroy();
        // Because the upload failed, no chat record may exist for this title.
        assertNull(recordTitled("Stalls"));

        DataLoggingActivity list = openDatalogging(leave(session));
        // On the default sent tab the failed datalog must not appear.
        assertNull(row(list, "Stalls"));
        AppScreens.tap(list.findViewById(R.id.radio_no_send));
        assertNotNull("kept as unsent", row(list, "Stalls"));
        // Exactly one unsent row means the failed send and the form's teardown did not store the
        // datalog twice.
        assertEquals("once", 1, DataloggingDao.getInstance().listUnsent().size());
    }

    @Test
    public void browseSearchDeleteReopenAndResend() throws Exception {
        DiagSession session = DiagSession.startInstalled("Demo");
        save(recordDatalog(session), "Rough idle", "Idle hunts");
        // a datalog is named by the second its recording starts in
        long first = System.currentTimeMillis() / 1000;
        // Without this wait, both recordings could start in the same second and get the same file
        // name; for example, if the first started in second t, the loop idles until the clock
        // reads t+1.
        await(() -> System.currentTimeMillis() / 1000 > first);
        DataLoggingNewActivity form = recordDatalog(session);
        String datalog = text(form, R.id.data_attach);
        save(form, "Misfire cylinder 3", "P0303 under load");

        MainActivity main = leave(session);
        DataLoggingActivity list = openDatalogging(main);
        // The list opens on the sent tab, and nothing has been sent yet, so its empty-state layout
        // shows.
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_data_layout).getVisibility());
        AppScreens.tap(list.findViewById(R.id.radio_no_send));
        assertNotNull(row(list, "Rough idle"));
        assertNotNull(row(list, "Misfire cylinder 3"));

        // search (toolbar) by a part of the title
        AppScreens.tap(list.findViewById(R.id.flyt_toolbar_right2));
        // Typing into the search field filters the list by part of the title, and the filter takes
        // effect without a confirm tap.
        type(list, R.id.search_edit, "Misfire");
        assertNull(row(list, "Rough idle"));
        assertNotNull(row(list, "Misfire cylinder 3"));
        // Cancelling the search brings back the full unsent list.
        AppScreens.tap(list.findViewById(R.id.search_cancel_textview));
        assertNotNull(row(list, "Rough idle"));

        // delete (toolbar "more"): select a row, then "delete selected"
        AppScreens.tap(list.findViewById(R.id.flyt_toolbar_right));
        rowClick(list, "Rough idle");
        // The delete button opens a popup; the looper is idled so the popup is showing before its
        // delete-selected entry is looked up.
        AppScreens.tap(list.findViewById(R.id.delete_imagebutton));
        shadowOf(Looper.getMainLooper()).idle();
        AppScreens.tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.delete_select));
        assertNull(row(list, "Rough idle"));
        // Only the selected row was deleted from the store.
        assertEquals(1, DataloggingDao.getInstance().listUnsent().size());
        // Leaves selection mode, so the next row click opens the datalog instead of selecting it.
        AppScreens.tap(list.findViewById(R.id.delete_cancel_textview));

        // reopen the other one, and send it this time
        rowClick(list, "Misfire cylinder 3");
        // An unsent row reopens the form with its saved title and reason.
        form = (DataLoggingNewActivity) AppScreens.open(next(DataLoggingNewActivity.class));
        assertEquals("Misfire cylinder 3", text(form, R.id.data_title));
        assertEquals("P0303 under load", text(form, R.id.data_befause));
        // The form was opened directly rather than through awaitForm, so its background server
        // lookup has to be waited for here before sending.
        await(() -> DataloggingUploader.getInstance().isAttachServerOk());
        AppScreens.tap(form.findViewById(R.id.flyt_toolbar_right));
        await(form::isFinishing);
        ChatServer.Record record = recordTitled("Misfire cylinder 3");
        assertNotNull(record);
        assertEquals("[" + datalog + "]",
                zipNames(new File(TestDatalogServers.ftp().getRoot(), record.fields.get("attach"))).toString());
        assertEquals(0, DataloggingDao.getInstance().listUnsent().size());
        // A fresh list opens on the sent tab, where the resent datalog now belongs.
        assertNotNull("now under Sent", row(openDatalogging(main), "Misfire cylinder 3"));
    }

    @Test
    public void chatWithSupportAboutASentDatalog() throws Exception {
        DiagSession session = DiagSession.startInstalled("Demo");
        send(recordDatalog(session), "Hard start", "Long crank when cold");
        ChatServer.Record record = recordTitled("Hard start");

        DataLoggingActivity list = openDatalogging(leave(session));
        rowClick(list, "Hard start");
        // Clicking a sent row shows the chat fragment in the list activity's support_datalog
        // container, not on a new screen.
        ChatFragment chat = (ChatFragment) list.getSupportFragmentManager().findFragmentById(R.id.support_datalog);
        View view = chat.getView();
        assertEquals("Hard start", ((TextView) view.findViewById(R.id.dataloggingName)).getText().toString());
        assertNotNull("the description is the first message", chatRow(view, "Long crank when cold"));
        // Messages can only go out once the singleton chat connection is up.
        await(() -> DataLogConnection.getInstance().isConnected());

        // a message
        ((EditText) view.findViewById(R.id.edit_text)).setText("Battery is new");
        AppScreens.tap(view.findViewById(R.id.send_text));
        // Each message the app sends is appended to the chat server's record for this datalog.
        await(() -> record.messages.size() == 1);
        assertEquals("Battery is new", record.messages.get(0).content);

        // an attachment: a photo that the camera app takes
        AppScreens.tap(view.findViewById(R.id.take_photo));
        Intent camera = AppScreens.nextStarted(app);
        // The form names the output file in the camera intent; the test writes a JPEG there as the
        // camera app would.
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream stream = new FileOutputStream(out.getPath())) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, stream);
        }
        // The result goes to the list activity, which hosts the chat fragment that asked for the
        // photo.
        shadowOf(list).receiveResult(camera, Activity.RESULT_OK, new Intent());
        await(() -> record.messages.size() == 2);
        // The photo is stored as the record's second message with message type 3, and its content
        // is the uploaded file's path under the FTP root.
        assertEquals(3, record.messages.get(1).msgType);
        File uploaded = new File(TestDatalogServers.ftp().getRoot(), record.messages.get(1).content);
        assertTrue(uploaded.getPath(), uploaded.isFile());
        // Equal lengths show the uploaded file is the whole photo the camera wrote.
        assertEquals(new File(out.getPath()).length(), uploaded.length());

        // the sent photo's open button shows it in an image viewer, which reads it through the
        // app's FileProvider; with no viewer installed the user is told so
        String photo = new File(out.getPath()).getName();
        // The viewer intent is built through the app's FileProvider, which needs the photo to lie
        // under this test app's external files folder.
        joinStorageFolders();
        // The open button on the photo's row only becomes visible some time after the upload, so
        // the test waits for it.
        await(() -> chatRow(chat.getView(), R.id.file_name, photo).findViewById(R.id.open_file).isShown());
        AppScreens.tap(chatRow(chat.getView(), R.id.file_name, photo).findViewById(R.id.open_file));
        Intent viewer = AppScreens.nextStarted(app);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("content", viewer.getData().getScheme());
        // The viewer gets a content URI with read permission granted, rather than a file path.
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // From now on the shadow application resolves no activity for the viewer intent, so the
        // second tap finds no viewer and shows the class-not-found toast.
        shadowOf(app).checkActivities(true);
        AppScreens.tap(chatRow(chat.getView(), R.id.file_name, photo).findViewById(R.id.open_file));
        assertEquals(app.getString(R.string.class_not_find), ShadowToast.getTextOfLatestToast());

        // support's reply arrives with the chat's next poll
        TestDatalogServers.chat().reply(record.id, 1, "Check the glow plugs");
        // A connectivity broadcast is sent after the server stores the reply; await then idles
        // until the reply's row appears in the chat list.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> chatRow(chat.getView(), "Check the glow plugs") != null);

        // the head's edit button shows the datalog's own form, read-only; its back button the list
        AppScreens.tap(view.findViewById(R.id.editDatalogging));
        DataLoggingNewActivity form = (DataLoggingNewActivity) AppScreens.open(next(DataLoggingNewActivity.class));
        assertEquals("Hard start", text(form, R.id.data_title));
        // The form opened from the chat head is read-only, so its title field is disabled.
        assertFalse(form.findViewById(R.id.data_title).isEnabled());
        // The chat view's back button is tapped; after idling, the list's rows are shown again.
        AppScreens.tap(view.findViewById(R.id.chart_back_button));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(row(list, "Hard start"));
    }

    // ---------------------------------------------------------------------------------------

    private void save(DataLoggingNewActivity form, String title, String content) throws Exception {
        // Fills title and reason, then taps the second toolbar button, which saves without
        // sending, and waits for the form to finish.
        type(form, R.id.data_title, title);
        type(form, R.id.data_befause, content);
        AppScreens.tap(form.findViewById(R.id.flyt_toolbar_right2));
        await(form::isFinishing);
    }

    private void send(DataLoggingNewActivity form, String title, String content) throws Exception {
        // Same as save, but taps the first toolbar button, which sends the datalog to the servers.
        type(form, R.id.data_title, title);
        type(form, R.id.data_befause, content);
        AppScreens.tap(form.findViewById(R.id.flyt_toolbar_right));
        await(form::isFinishing);
    }

    /** Taps the list row showing this title. */
    private static void rowClick(Activity list, String title) {
        View row = row(list, title);
        ListView rows = list.findViewById(R.id.listview_tasklist);
        // ListView needs the row's adapter position and item id to fire its item click, as a real
        // tap would; the looper is then idled so the click's posted work runs.
        int position = rows.getPositionForView(row);
        rows.performItemClick(row, position, rows.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The chat row whose text is this, or null. */
    private static View chatRow(View chat, String content) {
        // Matches the chat row on its text view, the one showing message text and the description.
        return chatRow(chat, R.id.tv_chatcontent, content);
    }

    /** The chat row whose text view with this id shows this, or null. */
    private static View chatRow(View chat, int id, String content) {
        // Idles the looper first so pending adapter changes are laid out; only rows currently laid
        // out as children are searched.
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = chat.findViewById(R.id.listview);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = rows.getChildAt(i).findViewById(id);
            if (text != null && content.equals(text.getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------

    /**
     * The record button of a diagnosis screen: its animation runs and the engine stand-in records
     * (it starts on a thread of its own).
     */
    private static void startRecording(Activity screen) throws Exception {
        ImageView record = screen.findViewById(R.id.iv_toolbar_right_2);
        AppScreens.tap(record);
        // An AnimationDrawable on the button shows the recording animation is running.
        assertTrue(record.getDrawable() instanceof AnimationDrawable);
        // DatalogRecorder starts recording on its own thread; its static session field is read by
        // reflection and becomes non-null once recording runs.
        Field recording = DatalogRecorder.class.getDeclaredField("session");
        recording.setAccessible(true);
        await(() -> recording.get(null) != null);
    }

    /**
     * The record button on the session's menu, pressed twice: the engine writes the datalog and
     * reports it, and the app opens the new-datalog form with the session's vehicle.
     */
    private DataLoggingNewActivity recordDatalog(DiagSession session) throws Exception {
        MenuActivity menu = session.awaitScreen(MenuActivity.class);
        startRecording(menu);
        // The second tap on the same button stops recording; the engine then writes the datalog
        // and starts the form.
        AppScreens.tap(menu.findViewById(R.id.iv_toolbar_right_2));
        return awaitForm();
    }

    /** The new-datalog form that the engine's report opens (DatalogForJni.dealUserDataLogging). */
    private DataLoggingNewActivity awaitForm() throws Exception {
        // A one-element array lets the lambda store the started intent, because a lambda can only
        // capture effectively final locals.
        Intent[] started = new Intent[1];
        await(() -> (started[0] = AppScreens.nextStarted(app)) != null);
        assertEquals(DataLoggingNewActivity.class.getName(), started[0].getComponent().getClassName());
        // setup runs the form through create, start and resume, so its views are ready to read.
        formController = Robolectric.buildActivity(DataLoggingNewActivity.class, started[0]).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // the form looks up the FTP, MD5 and attachment servers in the background while the user types
        await(() -> DataloggingUploader.getInstance().isAttachServerOk());
        return formController.get();
    }

    /** Esc on the session's menu ends the diagnosis; the user is back on Home. */
    private static MainActivity leave(DiagSession session) throws Exception {
        MenuActivity menu = session.awaitScreen(MenuActivity.class);
        // Esc is found by its text anywhere in the menu window; awaitEnd waits until the session
        // is over.
        AppScreens.tap(DiagSession.findText(menu.getWindow().getDecorView(), "Esc"));
        session.awaitEnd();
        return session.main;
    }

    /** The add button's popup, then one of its entries. */
    private void addAttachment(DataLoggingNewActivity form, int entry) {
        AppScreens.tap(form.findViewById(R.id.datalogging_add_activate));
        // The popup is the latest one the shadow application recorded, so the entry must be tapped
        // right after opening it.
        AppScreens.tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(entry));
    }

    /**
     * Records a voice note of a little over a second. Robolectric's MediaRecorder writes no file,
     * so the test writes what the microphone would have recorded.
     */
    private File recordVoice(DataLoggingNewActivity form) throws Exception {
        // This popup entry starts a voice recording; the form's private voiceFile field, read by
        // reflection, names the file to write.
        addAttachment(form, R.id.linearLayout4);
        File voice = (File) field(form, "voiceFile");
        write(voice, "#!AMR\n voice");
        // The timer label leaves 00:00 only after at least a second of looper time has passed,
        // which await supplies.
        await(() -> !"00:00".equals(text(form, R.id.lg_textView1)));
        // These two taps end the recording as the user would, leaving the note attached to the
        // form.
        AppScreens.tap(form.findViewById(R.id.dl_record_change));
        AppScreens.tap(form.findViewById(R.id.button1));
        return voice;
    }

    /** The camera is another app: it writes the photo where the form asked and returns OK. */
    private File takePhoto(DataLoggingNewActivity form) throws Exception {
        // This popup entry starts the camera; the next started intent must be the image capture
        // action.
        addAttachment(form, R.id.linearLayout3);
        Intent camera = AppScreens.nextStarted(app);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera app covers the form, which saves itself in the background meanwhile
        formController.pause().stop();
        // The test waits until the form's background save on stop has stored exactly one unsent
        // datalog.
        await(() -> DataloggingDao.getInstance().listUnsent().size() == 1);
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(out.getPath());
        try (FileOutputStream stream = new FileOutputStream(photo)) {
            // A small 32 by 24 JPEG is enough for the form to accept the photo as an attachment.
            Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, stream);
        }
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, new Intent());
        // Restart and resume bring the form back to the front, as when the camera app returns.
        formController.restart().resume();
        return photo;
    }

    /**
     * On a device the app's folders (MobVdtApplication.dataPath) lie in its external files folder,
     * where FileProvider hands out files; here they are fixed by the first test's app, while each
     * test's app has a folder of its own, so the test joins the two.
     */
    private void joinStorageFolders() throws IOException {
        // Example: the first test fixed dataPath under its app's folder; a later test's app has a
        // different folder, so that folder is replaced by a symbolic link to the first.
        File own = app.getExternalFilesDir(null);
        File first = new File(MobVdtApplication.dataPath);
        // Comparing canonical paths leaves the folder alone when it is already the same folder, or
        // already a link to it.
        if (!own.getCanonicalFile().equals(first.getCanonicalFile())) {
            FileUtils.deleteRecursive(own);
            Files.createSymbolicLink(own.toPath(), first.toPath());
        }
    }

    /** Me → datalogging. */
    private DataLoggingActivity openDatalogging(MainActivity main) throws Exception {
        AppScreens.tap(main.findViewById(R.id.navigation_me));
        shadowOf(Looper.getMainLooper()).idle();
        // The Me tab's fragment is tagged with its navigation item id written as a decimal string.
        Fragment me = main.getSupportFragmentManager().findFragmentByTag(Integer.toString(R.id.navigation_me));
        AppScreens.tap(me.getView().findViewById(R.id.rlyt_datalolging));
        // The entry tap starts DataLoggingActivity; next checks the intent before it is opened.
        return (DataLoggingActivity) AppScreens.open(next(DataLoggingActivity.class));
    }

    /** The list row showing this title, or null. */
    private static View row(Activity list, String title) {
        // Idles first so the list shows its latest data; matches rows only on the title label, and
        // returns null when no laid-out row carries that title.
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = list.findViewById(R.id.listview_tasklist);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView label = rows.getChildAt(i).findViewById(R.id.task_title_textview);
            if (label != null && title.equals(label.getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    private static ChatServer.Record recordTitled(String title) {
        // Returns the first chat-server record whose title field equals the title, or null, so
        // tests can assert that a record is absent.
        for (ChatServer.Record record : TestDatalogServers.chat().getRecords()) {
            if (title.equals(record.fields.get("title"))) {
                return record;
            }
        }
        return null;
    }

    private static List<String> zipNames(File zip) throws IOException {
        List<String> names = new ArrayList<>();
        try (ZipFile file = new ZipFile(zip)) {
            for (ZipEntry entry : Collections.list(file.entries())) {
                names.add(entry.getName());
            }
        }
        // Sorting makes the names comparable as one string, whatever order the zip stores them in.
        Collections.sort(names);
        return names;
    }

    private static String toastText() {
        // The success toast uses a custom view, so its text is read from that view's text field
        // rather than the toast's own message.
        View view = ShadowToast.getLatestToast().getView();
        return ((TextView) view.findViewById(R.id.sendSuccessInfo1)).getText().toString();
    }

    private Intent next(Class<?> cls) {
        // Fails with the expected class in the message when no activity was started, and otherwise
        // checks the component before the intent is returned.
        Intent intent = AppScreens.nextStarted(app);
        assertNotNull("nothing started, expected " + cls.getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The dialog on screen that shows this message, or null. */
    private static Dialog shownDialog(String message) {
        // getShownDialogs keeps every dialog shown during the test, so isShowing filters out the
        // ones already dismissed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && text != null && message.equals(text.getText().toString())) {
                return dialog;
            }
        }
        return null;
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void write(File file, String content) throws IOException {
        // Creates the parent folders first, because the voice file's folder may not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        }
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField only finds fields declared on the runtime class itself, not ones
        // inherited from superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Runs the main looper (its clock too) until done, for up to 20 s. */
    private static void await(Callable<Boolean> done) throws Exception {
        // The 20 s deadline is wall-clock time; each round advances the looper's clock by 100 ms
        // and sleeps 20 ms of real time so background threads can progress. For example, a
        // condition met after three rounds has seen 300 ms of looper time.
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
