package com.brilanex.app;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.webkit.WebView;

import com.brilanex.app.util.AudioHackUtil;
import com.brilanex.app.util.FileUtil;
import com.brilanex.app.util.ImageUtil;
import com.brilanex.app.util.WebViewUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void utilities() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File f = new File(dir, "r.mp3"), c = new File(dir, "c.mp3");
        byte[] data = new byte[100];
        for (int i = 0; i < 100; i++) data[i] = (byte) i;
        Files.write(f.toPath(), data);
        File out = AudioHackUtil.trimAudioFile(f.getPath(), 2, 5, 10, "t");
        assertEquals(new File(dir, "r_t.mp3"), out);
        assertArrayEquals(Arrays.copyOfRange(data, 20, 50), Files.readAllBytes(out.toPath()));
        assertEquals(994, AudioHackUtil.getCurrentPosition(1000, 10, 3));
        FileUtil.filecopy(f, c);
        assertArrayEquals(data, Files.readAllBytes(c.toPath()));
        // 원본이 없으면 복사는 실패를 알린다
        assertThrows(Exception.class, () -> FileUtil.filecopy(new File(dir, "none.mp3").getPath(), c.getPath()));

        String png = new File(dir, "i.png").getPath();
        try (FileOutputStream o = new FileOutputStream(png)) {
            Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        String s = ImageUtil.getBase64String(png, 200);
        byte[] b = Base64.decode(s.substring("data:image/png;base64,".length()), Base64.DEFAULT);
        assertEquals(50, BitmapFactory.decodeByteArray(b, 0, b.length).getHeight());
        ImageUtil.resizeImage(png, 100);
        Bitmap r = ImageUtil.rotateImage(ImageUtil.getBitmap(png), 90);
        assertEquals(25 + "x" + 100, r.getWidth() + "x" + r.getHeight());

        assertNull(WebViewUtil.getHtmlFromAsset(new WebView(RuntimeEnvironment.getApplication()), "none.html"));
    }
}
