package com.zalrivo.mobvdt200.jnilibs.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.zalrivo.common.util.log.Logger2;
import com.zalrivo.mobvdt200.diagnose.ui.UiManager;
import com.zalrivo.mobvdt200.jnilibs.IPublicConstant;
import com.zalrivo.mobvdt200.utils.AppUtils;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * File open and save dialogs the diagnosis engine asks for through VdtPublicJniInterface
 * (interface id 1003, JniCallableDispatcher.FileDialogDispatcher). The dialog is shown over the
 * diagnosis screen on top and the engine thread waits until the user picks a file or cancels.
 * The chosen path comes back as {"type":"String","data":path}; a cancel returns "" (the engine
 * gets null).
 */
public class FileLoadSaveInterface implements IPublicConstant {

    public static final String TAG = FileLoadSaveInterface.class.getSimpleName();

    /**
     * JSON key names shared with the native caller. strFilter lists extensions such as
     * "*.txt;*.csv" (empty or "*.*" for all files).
     */
    private static final String PARA_KEY_strInitDir = "strInitDir";
    private static final String PARA_KEY_strFileName = "strFileName";
    private static final String PARA_KEY_strFilter = "strFilter";

    /**
     * {strInitDir, strFilter}: lists the files of strInitDir that match the filter.
     */
    public static String OpenFileWithDialog(String parameters) {
        String jsonResult = "";
        try {
            Logger2.log(TAG, "OpenFileWithDialog " + parameters);
            JSONObject jobj = new JSONObject(parameters);
            final File dir = new File(jobj.getString(PARA_KEY_strInitDir));
            final List<String> filters = parseFilter(jobj.optString(PARA_KEY_strFilter, ""));
            final List<File> files = new ArrayList<File>();
            File[] all = dir.listFiles();
            if (all != null) {
                Arrays.sort(all);
                for (File f : all) {
                    if (f.isFile() && matches(f.getName(), filters)) {
                        files.add(f);
                    }
                }
            }
            final String[] names = new String[files.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = files.get(i).getName();
            }

            String path = showAndWait(new DialogBuilder() {
                @Override
                public AlertDialog build(Activity activity, final String[] result) {
                    return new AlertDialog.Builder(activity)
                            .setTitle(dir.getAbsolutePath())
                            .setItems(names, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    result[0] = files.get(which).getAbsolutePath();
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, null)
                            .create();
                }
            });
            if (path != null) {
                jsonResult = makeResult(path);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonResult = EXCEPTION_STR + ex.getMessage();
        }
        return jsonResult;
    }

    /**
     * {strInitDir, strFileName, strFilter}: asks for a file name in strInitDir, proposing
     * strFileName. The first filter extension is added when the name has none. The folder is
     * created; the file itself is left to the engine.
     */
    public static String SaveFileWithDialog(String parameters) {
        String jsonResult = "";
        try {
            Logger2.log(TAG, "SaveFileWithDialog " + parameters);
            JSONObject jobj = new JSONObject(parameters);
            final File dir = new File(jobj.getString(PARA_KEY_strInitDir));
            final String defaultName = jobj.optString(PARA_KEY_strFileName, "");
            List<String> filters = parseFilter(jobj.optString(PARA_KEY_strFilter, ""));
            final String defaultExt = filters.isEmpty() ? "" : filters.get(0);

            String path = showAndWait(new DialogBuilder() {
                @Override
                public AlertDialog build(Activity activity, final String[] result) {
                    final EditText input = new EditText(activity);
                    input.setSingleLine(true);
                    input.setText(defaultName);
                    return new AlertDialog.Builder(activity)
                            .setTitle(dir.getAbsolutePath())
                            .setView(input)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String name = input.getText().toString().trim();
                                    if (!TextUtils.isEmpty(name)) {
                                        if (!TextUtils.isEmpty(defaultExt) && name.indexOf('.') < 0) {
                                            name = name + defaultExt;
                                        }
                                        result[0] = new File(dir, name).getAbsolutePath();
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, null)
                            .create();
                }
            });
            if (path != null) {
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                jsonResult = makeResult(path);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonResult = EXCEPTION_STR + ex.getMessage();
        }
        return jsonResult;
    }

    private interface DialogBuilder {
        /**
         * Builds the dialog on the main thread; a click stores the chosen path in result[0].
         */
        AlertDialog build(Activity activity, String[] result);
    }

    /**
     * Shows the dialog on the main thread and blocks the calling (engine) thread until it is
     * dismissed. Returns the chosen path, or null on cancel or when no screen is open.
     */
    private static String showAndWait(final DialogBuilder builder) throws InterruptedException {
        final Activity activity = UiManager.getInstance().mCurrentActivity;
        if (activity == null || activity.isFinishing()) {
            Logger2.log(TAG, "no activity to show the file dialog on");
            return null;
        }
        final String[] result = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        AppUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    AlertDialog dialog = builder.build(activity, result);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            done.countDown();
                        }
                    });
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                    done.countDown();
                }
            }
        });
        done.await();
        return result[0];
    }

    /**
     * "*.txt;*.csv" -> [".txt", ".csv"]; "*.*" or "" -> [] (everything).
     */
    private static List<String> parseFilter(String filter) {
        List<String> exts = new ArrayList<String>();
        for (String part : filter.split("[;,|\\s]+")) {
            String p = part.trim();
            if (p.startsWith("*")) {
                p = p.substring(1);
            }
            if (p.startsWith(".") && p.length() > 1 && !".*".equals(p)) {
                exts.add(p.toLowerCase());
            }
        }
        return exts;
    }

    private static boolean matches(String name, List<String> exts) {
        if (exts.isEmpty()) {
            return true;
        }
        String lower = name.toLowerCase();
        for (String ext : exts) {
            if (lower.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    private static String makeResult(String path) throws Exception {
        JSONObject retJsonObj = new JSONObject();
        retJsonObj.put(KEY_TYPE, JsonReturnType.String.toString());
        retJsonObj.put(KEY_DATA, path);
        Logger2.log(TAG, retJsonObj.toString());
        return retJsonObj.toString();
    }
}
