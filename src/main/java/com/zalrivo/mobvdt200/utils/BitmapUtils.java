/*
 * Stores and reads PNG images on external storage, and crops bitmaps to a circle. saveBitmap
 * writes a bitmap under a folder and name given by the caller. loadBitmap reads from the fixed
 * imageDir folder and adds the .png suffix itself. A file saved for later loading must therefore
 * go to imageDir with a name that already ends in .png, which toPngFileName produces. makeCircle
 * works only in memory and shares no state with the file methods.
 */
package com.zalrivo.mobvdt200.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
    /**
     * Absolute folder Scan/Data/Image under the external storage root, built once when the class
     * loads.
     */
    public static final String imageDir = Environment.getExternalStorageDirectory()
            .getAbsolutePath()
            + File.separator
            + "Scan"
            + File.separator
            + "Data"
            + File.separator + "Image";

    /**
     * 保存Bitmap到本地磁盘
     */
    public static String saveBitmap(Bitmap bitmap, String path, String fileName) {
        // Stays null, and is returned as null, when storage is not mounted, the bitmap is null,
        // compression fails or an exception is thrown. A non-null result is the path of the
        // written file.
        String filePath = null;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
            file = new File(path, fileName);
            // Any existing file with the same name is removed first, so the write replaces it
            // rather than appending.
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream fOut = null;
            try {
                fOut = new FileOutputStream(file);
                // PNG is lossless, so the quality value 100 has no effect on the output.
                if (bitmap != null
                        && bitmap.compress(Bitmap.CompressFormat.PNG, 100,
                        fOut)) {
                    fOut.flush();
                    filePath = file.getPath();
                }
            } catch (FileNotFoundException e) {
                // On a failed write the partial file is deleted, so no truncated image is left in
                // the folder.
                file.delete();
                e.printStackTrace();
            } catch (IOException e) {
                file.delete();
                e.printStackTrace();
            } finally {
                if (fOut != null) {
                    try {
                        fOut.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return filePath;
    }

    /**
     * 制作圆形头像
     *
     * @param bitmap
     *            原图
     */
    public static Bitmap makeCircle(Bitmap bitmap, Uri uri) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        Bitmap squareBitmap = null;
        float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom, radius;
        // The output is a square whose side is the larger of width and height. For example, a
        // 300x200 bitmap gives a 300x300 result with a circle of radius 150 centred at (150,150).
        if (bitmapWidth >= bitmapHeight) {
            // Integer division happens before the float conversion, so an odd side such as 101
            // gives radius 50.
            radius = bitmapWidth / 2;
            left = 0;
            top = 0;
            right = bitmapWidth;
            bottom = bitmapWidth;
            dst_left = 0;
            dst_top = 0;
            dst_right = bitmapWidth;
            dst_bottom = bitmapWidth;
        } else {
            radius = bitmapHeight / 2;
            left = 0;
            top = 0;
            right = bitmapHeight;
            bottom = bitmapHeight;
            dst_left = 0;
            dst_top = 0;
            dst_right = bitmapHeight;
            dst_bottom = bitmapHeight;
        }
        squareBitmap = Bitmap.createBitmap(
                (int)dst_right, (int)dst_bottom,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(squareBitmap);// 绘制新图
        Paint paint = new Paint();
        Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);// 原图矩阵
        Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right,
                (int) dst_bottom);// 新图矩阵
        RectF dstF = new RectF(dst);// 新图矩阵
        paint.setAntiAlias(true);
        // Starts from a fully transparent canvas, so everything outside the circle stays
        // transparent.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xFF424242);
        canvas.drawCircle(radius, radius, radius, paint);
        // SRC_IN keeps the bitmap's pixels only where the circle was drawn, so the grey colour
        // never shows; only the circle's coverage matters.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        return squareBitmap;
    }
    public static Bitmap loadBitmap(String imageName){
        return BitmapFactory.decodeFile(imageDir + File.separator + imageName + ".png");
    }
    public static String toPngFileName(String imageName){
        return imageName + ".png";
    }

}
