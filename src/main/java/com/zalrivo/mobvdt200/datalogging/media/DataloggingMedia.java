/*
 * Holds static helpers for datalogging media: fixed directories under the app data path, camera
 * capture into a timestamped file, microphone recording and formatting of durations and server
 * times. captureImage makes the target directory, passes the camera app a file URI and returns the
 * File at once, so the caller can read it when its request code comes back. startRecording and
 * stopRecording are used as a pair around one recorder. Time formatting converts server time to
 * local time through DataloggingTimeHelper.
 */
package com.zalrivo.mobvdt200.datalogging.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.zalrivo.mobvdt200.MobVdtApplication;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DataloggingMedia {
    /**
     * Evaluated once when the class loads, from MobVdtApplication.dataPath at that moment;
     * cameraDir and localCameraDir name the same path.
     */
    public final static File cameraDir = new File(MobVdtApplication.dataPath + "/DCIM/Camera");
    public final static File audioDir = new File(MobVdtApplication.dataPath + "/AUDIO");

    public final static File localCameraDir = new File(MobVdtApplication.dataPath + "/DCIM/Camera");
    public final static File remoteCameraDir = new File(MobVdtApplication.dataPath + "/DCIM/Camera/Remote");
    public final static File remoteAudioDir = new File(MobVdtApplication.dataPath + "/AUDIO/Remote");

    /**
     * These are only path strings; nothing here creates the directories.
     */
    public final static String downloadDir = MobVdtApplication.dataPath + "/chat_downloads";
    public final static String photosDir = downloadDir + "/photos";
    public final static String pdfsDir = downloadDir + "/pdfs";
    public final static String audiosDir = downloadDir + "/audios";
    public final static String othersDir = downloadDir + "/others";

    public static File captureImage(Fragment fragment, int requestCode, boolean isRemote) {
        File file;
        if (isRemote) {
            File dir = remoteCameraDir;
            // mkdirs also creates DCIM/Camera when it does not exist yet.
            dir.mkdirs();
            // Names have one-second resolution, so two captures into the same directory within one
            // second get the same file.
            file = new File(dir, imageFileName());
        } else {
            File dir = cameraDir;
            dir.mkdirs();
            file = new File(dir, imageFileName());
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        // The file does not exist until the camera app writes the photo to this URI.
        Uri uri = Uri.fromFile(file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        fragment.startActivityForResult(intent, requestCode);

        return file;
    }

    public static String imageFileName() {
        Date date = new Date(System.currentTimeMillis());
        // The quoted IMG is literal and the rest is local date and time to the second; Locale.US
        // keeps the digits ASCII.
        SimpleDateFormat nameFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.US);
        String name = nameFormat.format(date);
        return name + ".jpg";
    }

    public static String audioFileName() {
        Date date = new Date(System.currentTimeMillis());
        // Same pattern as imageFileName, with a VID prefix and an .amr extension for recordings.
        SimpleDateFormat nameFormat = new SimpleDateFormat("'VID'_yyyyMMdd_HHmmss", Locale.US);
        String name = nameFormat.format(date);
        return name + ".amr";
    }

    public static String placeholder(long duration) {
        return null;
    }

    /**
     * Returns null unless context is an Activity and recording could start; stopRecording accepts
     * that null.
     */
    public static MediaRecorder startRecording(Context context, File file, int maxDuration) {
        MediaRecorder recorder = null;
        if (context instanceof Activity) {
            recorder = new MediaRecorder();
            // MediaRecorder needs this order, source then output format then encoder then output
            // file, all before prepare and start; another order throws IllegalStateException.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
            // In milliseconds; the recorder stops by itself when the limit is reached.
            recorder.setMaxDuration(maxDuration);
            recorder.setOutputFile(file.getAbsolutePath());
            try {
                recorder.prepare();
                recorder.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                // Released so a recorder whose start failed does not keep holding its native
                // resources.
                recorder.release();
                recorder = null;
            } catch (IOException e) {
                e.printStackTrace();
                recorder.release();
                recorder = null;
            }
        }
        return recorder;
    }

    public static void stopRecording(MediaRecorder recorder) {
        if (recorder != null) {
            try {
                // stop throws a RuntimeException when nothing valid was recorded, for example
                // right after start; catching it lets callers always call this.
                recorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    public static String formatDuration(long milliseconds, boolean includeFraction) {
        // Example: 3725430 ms gives second 3725, minute 62, hour 1; minute becomes 2 and second
        // 3725 - 3720 = 5, so "01:02:05", or "01:02:05.43" with the fraction.
        long second = milliseconds / 1000;
        long minute = second / 60;
        long hour = minute / 60;

        minute -= hour * 60;
        second -= minute * 60 + hour * 60 * 60;
        StringBuilder duration = new StringBuilder();
        // Hours appear only from one hour up, while minutes always show two digits: 65000 ms gives
        // "01:05".
        if (hour > 0) {
            if (hour < 10) {
                duration.append('0');
            }
            duration.append(hour);
            duration.append(':');
        }
        if (minute < 10) {
            duration.append('0');
        }
        duration.append(minute);

        duration.append(':');
        if (second < 10) {
            duration.append('0');
        }
        duration.append(second);
        if (includeFraction) {
            duration.append('.');
            // Hundredths, truncated: 1999 ms gives 99 and 1005 ms gives 0, padded to "00".
            long fraction = (milliseconds - milliseconds / 1000 * 1000) / 10;
            if (fraction < 10) {
                duration.append('0');
            }
            duration.append(fraction);
        }
        return duration.toString();
    }

    /**
     * Formats a datalog create time, kept in server time (ms), as local "yyyy-MM-dd HH:mm".
     * 0 (never set) gives an empty string.
     */
    public static String formatCreateTime(long createTime) {
        if (createTime <= 0) {
            return "";
        }
        // Uses whatever offset DataloggingTimeHelper holds right now, so the same value formats
        // differently once the time has been synced.
        long localTime = DataloggingTimeHelper.getInstance().toLocalTime(createTime);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(localTime));
    }

    /**
     * Formats a chat message time (server time, ms) the same way as formatCreateTime.
     */
    public static String formatTime(long time) {
        return formatCreateTime(time);
    }
}
