/*
 * Current local time as yyyy-MM-dd HH:mm:ss text, with a new formatter each call.
 */
package com.brilanex.app.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    /**
     * 현재 시각 (modify_date, ach_date 용).
     */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
