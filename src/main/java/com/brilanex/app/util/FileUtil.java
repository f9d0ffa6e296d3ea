/*
 * Copies one file onto another through NIO channels, with one overload taking File objects and one
 * taking path strings. Both open the two streams, move the whole source with a single transferTo
 * call, and close the channels before the streams in a finally block.
 */
package com.brilanex.app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class FileUtil {


    /**
     * Copies f1 over f2 through a channel transfer. Errors during the copy are printed and
     * thrown on to the caller, as are failures while closing.
     */
    public static void filecopy(File f1, File f2) throws Exception{
        FileChannel inChannel = null;
        FileChannel outChannel =null;
        FileInputStream in = null;
        FileOutputStream out =null;
        try{
            in = new FileInputStream(f1);
            // FileOutputStream truncates an existing target, so f2 ends up holding only f1's
            // bytes. If f1 cannot be opened, f2 is never touched.
            out = new FileOutputStream(f2);
            inChannel = in.getChannel();
            outChannel = out.getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        }catch(Exception e){
            e.printStackTrace();
            throw e;
        }finally{
            // If a close throws here, the closes after it are skipped, and that exception replaces
            // any exception rethrown from the catch.
            if(outChannel != null) outChannel.close();
            if(inChannel != null) inChannel.close();
            if(in != null) in.close();
            if(out != null) out.close();
        }
    }
    /**
     * Same steps as the File overload, with the streams opened from path strings.
     */
    public static void filecopy(String f1, String f2) throws Exception{
        FileChannel inChannel = null;
        FileChannel outChannel =null;
        FileInputStream in = null;
        FileOutputStream out =null;
        try{
            in = new FileInputStream(f1);
            out = new FileOutputStream(f2);
            inChannel = in.getChannel();
            outChannel = out.getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        }catch(Exception e){
            e.printStackTrace();
            throw e;
        }finally{
            if(outChannel != null) outChannel.close();
            if(inChannel != null) inChannel.close();
            if(in != null) in.close();
            if(out != null) out.close();
        }
    }


}
