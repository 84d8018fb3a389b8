/*
 * Stand-in for com.google.zxing.client.android.CaptureActivity (the zxing camera scanner app,
 * not served as a library). There is no camera here: it decodes a QR code from an image file with
 * zxing core and returns its text as the scanner does, in the extra "QR_Result".
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

/**
 * The image is, in this order: the intent extra {@link #EXTRA_IMAGE_PATH}, the system property
 * {@link #PROPERTY_IMAGE_PATH}, or the file capture/qr.png in the app's external files folder.
 * It finishes at once with RESULT_OK and the text, or RESULT_CANCELED when no code was read.
 */
public class CaptureActivity extends Activity {

    public static final String EXTRA_IMAGE_PATH = "image_path";
    public static final String PROPERTY_IMAGE_PATH = "capture.image";
    public static final String EXTRA_RESULT = "QR_Result";

    private static final String TAG = "CaptureActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = null;
        File image = findImage();
        if (image != null) {
            text = decode(image);
        }
        if (text != null) {
            Intent data = new Intent();
            data.putExtra(EXTRA_RESULT, text);
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private File findImage() {
        String path = getIntent().getStringExtra(EXTRA_IMAGE_PATH);
        if (TextUtils.isEmpty(path)) {
            path = System.getProperty(PROPERTY_IMAGE_PATH);
        }
        File file;
        if (!TextUtils.isEmpty(path)) {
            file = new File(path);
        } else {
            File dir = getExternalFilesDir(null);
            file = dir == null ? null : new File(dir, "capture/qr.png");
        }
        if (file == null || !file.isFile()) {
            Log.w(TAG, "no QR image: " + file);
            return null;
        }
        return file;
    }

    private static String decode(File image) {
        int[] argb = null;
        int width = 0;
        int height = 0;
        Bitmap bitmap = BitmapFactory.decodeFile(image.getAbsolutePath());
        if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            argb = new int[width * height];
            bitmap.getPixels(argb, 0, width, 0, 0, width, height);
            bitmap.recycle();
        }
        String text = argb == null ? null : decode(argb, width, height);
        if (text == null) {
            // Off a device (a JVM host) the pixels may not be decoded by BitmapFactory.
            text = decodeWithImageIo(image);
        }
        return text;
    }

    private static String decodeWithImageIo(File image) {
        try {
            java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(image);
            if (img == null) {
                return null;
            }
            int w = img.getWidth();
            int h = img.getHeight();
            int[] argb = img.getRGB(0, 0, w, h, null, 0, w);
            return decode(argb, w, h);
        } catch (Throwable t) {
            return null;
        }
    }

    private static String decode(int[] argb, int width, int height) {
        LuminanceSource source = new RGBLuminanceSource(width, height, argb);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            return result.getText();
        } catch (Exception e) {
            return null;
        }
    }
}
