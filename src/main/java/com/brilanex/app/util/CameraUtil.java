/*
 * Starts the system camera capture intent from the main activity, whose onActivityResult receives
 * the result under REQUEST_PICK_FROM_CAMERA.
 */
package com.brilanex.app.util;

import android.content.Intent;
import android.provider.MediaStore;

import com.brilanex.app.activity.MainActivity;

public class CameraUtil {

    public static void takePhoto(MainActivity mainActivity) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        mainActivity.startActivityForResult(intent, Const.REQUEST_PICK_FROM_CAMERA);


    }
}
