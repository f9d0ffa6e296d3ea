/*
 * Cuts a proportional byte slice out of an audio file and writes it next to the source, and shifts
 * a playback position by an offset scaled by an index. Both methods are static and share only the
 * log tag. The slicing works on raw bytes, so nothing here reads the audio format itself.
 */
package com.brilanex.app.util;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class AudioHackUtil {

    public static final String TAG = "AudioHackUtil";

    /**
     * Copies the byte range for units start to end, out of num equal units of the file, into a
     * sibling file named base_ext.extension. Returns null if reading, slicing or writing fails.
     */
    public static File trimAudioFile(String fullPath, int start, int end, int num, String ext) {

        File inputFile = new File(fullPath);
        // This is bytes per unit. A 1,000-byte file with num 10 gives 100.0, so units 2 to 5 map
        // to bytes 200 to 500.
        double ratio = ((double)inputFile.length()) / num;

        File outputFile = null;

        try{
            byte[] audio = FileUtils.readFileToByteArray(inputFile);
            byte[] audio_tmp = Arrays.copyOfRange(audio, (int) (start * ratio), (int) (end * ratio));
            String fileExt = FilenameUtils.getExtension(fullPath);
            String fileName = FilenameUtils.getBaseName(fullPath);
            // Strips base.ext from the path and appends base_ext.ext, so /a/b/rec.m4a with ext
            // "cut" becomes /a/b/rec_cut.m4a.
            String ref_file_name = fullPath.replace(fileName+"."+fileExt, "")  +fileName+"_"+ext + "." + fileExt;


            Log.d(TAG, "newFileName" + ref_file_name);
            outputFile = new File(ref_file_name);
            try (FileOutputStream fos = new FileOutputStream(outputFile)) {
                fos.write(audio_tmp);
            }

        }catch (Exception e){
            e.printStackTrace();
            outputFile = null;
        }

        return outputFile;
    }
    public static int getCurrentPosition(int position, int num, int idx) {

        int sec = 1000/num;
        // Both divisions are integer math. With num 10, sec is 100 and 222/100 is 2, so position
        // 5000 at idx 3 yields 4994. A num of 0, or one above 1000 so that sec becomes 0, throws
        // ArithmeticException.
        double cal = ((double)position) - ((double)idx*(222/sec));

        Log.d(TAG, "real:" + position + ",cal:" + cal);

        return (int)cal;
    }
}
