/*
 * Holds request codes, attachment type labels and mutable static state shared across the app.
 */
package com.brilanex.app.util;

import com.brilanex.app.service.RecoderService;

import java.util.HashMap;
import java.util.Map;

public class Const {

    /**
     * This is mutable and starts as null, so unboxing it before anything assigns it throws
     * NullPointerException.
     */
    public static Integer edit_rec_idx;

    public static final Integer REQUECT_CODE_AUDIO_RECORD_START = 100;
    public static final Integer REQUECT_PLAY_START = 200;

    public static final Integer REQUEST_PICK_FROM_ALBUM = 300;
    public static final Integer REQUEST_PICK_FROM_CAMERA = 311;

    public static final Integer REQUECT_CAMERA_START = 310;

    public static final Integer REQUEST_PICK_VIDEO_FROM_ALBUM = 302;



    public static final String ATTACH_TYPE_1 = "image";
    /**
     * Both attachment types use the same two sub-type strings, so only the paired ATTACH_TYPE
     * value tells them apart.
     */
    public static final String TYPE1_1 = "0";
    public static final String TYPE1_2 = "1";
    public static final String ATTACH_TYPE_2 = "video";
    public static final String TYPE2_1 = "0";
    public static final String TYPE2_2 = "1";


    /**
     * A plain HashMap held statically for the life of the process, and it is not synchronized.
     */
    public static Map<Integer, RecoderService> playMap = new HashMap<Integer, RecoderService>();


    public static String tmp_idx = "";



}
