/*
 * Static helpers for images and text: downloading a bitmap over HTTP, checking that a string holds
 * only digits, and shrinking a picture file into a temporary JPEG.
 */
package com.lanrevia.xianblcsgl.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UtilTool {

    /** 下载图片，失败时返回null（在子线程中调用） */
    public static Bitmap getbitmap(Context context, String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Only connecting is limited to five seconds; no read timeout is set here.
            connection.setConnectTimeout(5000);
            InputStream in = connection.getInputStream();
            // decodeStream gives null when the data isn't an image, and the caller sees that the
            // same way as a failed download.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean isNumeric(String str) {
        // An empty string fails because + needs at least one digit. Signs and decimal points fail
        // too.
        return str != null && str.matches("\\d+");
    }

    /** 压缩图片：缩小到长边不超过1280并以JPEG重新压缩到临时文件，返回该文件的路径 */
    public static String compressImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // The sample size doubles until the longer side divided by it is at most 1280. A 4000 px
        // side gives 2000 at 2 and 1000 at 4, so 4 is used and the result can end up well below
        // 1280.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1280) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            // If the file can't be decoded, the original path comes back unchanged. An unreadable
            // file also leaves the size at -1, which ends the loop above at once.
            return path;
        }
        try {
            // With no directory given, the file goes in the system temporary directory, and each
            // call makes a new file.
            File out = File.createTempFile("compress_", ".jpg");
            FileOutputStream fos = new FileOutputStream(out);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.close();
            return out.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return path;
        }
    }
}
