/*
 * Decodes image files into bitmaps and shrinks them by a whole-number factor to fit a size limit.
 * The result is either returned as a PNG data URI or written back as JPEG, and a separate helper
 * rotates a bitmap. Each method decodes from disk on its own, and the methods share no state.
 */
package com.brilanex.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

public class ImageUtil {


    public static String getBase64String(String path, int width) throws Exception {
        // decodeFile returns null for a missing or undecodable file, and the getWidth call below
        // then throws NullPointerException.
        Bitmap bm = BitmapFactory.decodeFile(path);

        int rotatedWidth, rotatedHeight;

        rotatedWidth = bm.getWidth();
        rotatedHeight = bm.getHeight();

        System.out.println("width::"+rotatedWidth+",height::"+rotatedHeight);

        // The factor comes from the width when it exceeds the limit, otherwise from the height. A
        // 3000x2000 image with width 1024 gives ceil(2.93) = 3 and an output of 1000x666.
        int scale = 1;
        if (rotatedWidth > width) {
            scale = (int) Math.ceil((double) rotatedWidth / width);
        } else if (rotatedHeight > width) {
            scale = (int) Math.ceil((double) rotatedHeight / width);
        }

        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bm, rotatedWidth/scale, rotatedHeight/scale, true);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        resizedBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

        byte[] byte_arr = stream.toByteArray();
        // Base64.DEFAULT wraps its output with line breaks, so the encoded text spans several
        // lines.
        String image_str = Base64.encodeToString(byte_arr, Base64.DEFAULT);


        // The prefix turns the encoded PNG bytes into a data URI string.
        return "data:image/png;base64," + image_str;
    }
    public static void resizeImage(String path, int width) throws Exception {
        Log.d("resizeImage: ", path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        Bitmap bm = BitmapFactory.decodeFile(path);


        int rotatedWidth, rotatedHeight;

        rotatedWidth = bm.getWidth();
        rotatedHeight = bm.getHeight();

        int scale = 1;
        if (rotatedWidth > width) {
            scale = (int) Math.ceil((double) rotatedWidth / width);
        } else if (rotatedHeight > width) {
            scale = (int) Math.ceil((double) rotatedHeight / width);
        }
        Log.d("resizeImage: ", "---");
        Log.d("resizeImage: ", String.valueOf(scale));
        Log.d("resizeImage: ", "---" );
        Log.d("resizeImage: ", "---" );

        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bm, bm.getWidth()/scale, bm.getHeight()/scale, true);

        // Overwrites the source file in place with JPEG data at quality 100 whatever its original
        // format, and the path keeps its old extension.
        FileOutputStream out = new FileOutputStream(path);
        resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

        out.close();
    }

    public static Bitmap getBitmap(String path) throws Exception {
        Bitmap bm = BitmapFactory.decodeFile(path);

        return bm;
    }


    /**
     * createBitmap with a rotation matrix sizes the output to the rotated bounds, so 90 degrees
     * turns a 400x300 bitmap into a 300x400 one.
     */
    public static Bitmap rotateImage(Bitmap src, float degree) {
        // Matrix 객체 생성
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        // 회전 각도 셋팅
        matrix.postRotate(degree);
        // 이미지와 Matrix 를 셋팅해서 Bitmap 객체 생성
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(),
                src.getHeight(), matrix, true);
    }

}
