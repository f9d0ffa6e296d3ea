/*
 * Drives the recording-list bridge of a Robolectric-run app from start to finish. The helpers make
 * small recordings in the app files folder and register their length with ShadowMediaPlayer. The
 * test queues bridge calls, runs them with idle(), and reads the javascript: URL the page got
 * through lastJs. Its single test runs in order: listing, fetching, editing while playing,
 * archiving, limits, then deleting. Each step relies on rows and files left by the steps before
 * it.
 */
package com.brilanex.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.MediaPlayer;

import com.brilanex.app.service.PlayService;
import com.brilanex.app.util.ServiceUtil;
import com.brilanex.app.vo.RecFile;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ClipTest extends AppTestBase {

    /**
     * Writes ten zero bytes so a real file exists at the returned path, replacing any file of the
     * same name.
     */
    static File file(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.write(f.toPath(), new byte[10]);
        return f;
    }

    /**
     * Inserts one recording backed by name + ".mp3" and returns the new row id. MediaInfo(15000,
     * 0) gives the shadow player a 15000 ms length and no preparation delay for that path, so
     * playing it later can prepare at once.
     */
    static int clip(String name) throws Exception {
        RecFile r = new RecFile();
        r.setFile_name(name);
        r.setSave_path(file(name + ".mp3").getPath());
        r.setType2("0");
        r.setFile_size("10");
        r.setSave_sec(15000);
        r.setEnd_sec(15000);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(r.getSave_path()), new ShadowMediaPlayer.MediaInfo(15000, 0));
        return db().insertRecFile(r);
    }

    /**
     * Cuts everything up to the first '(' and the final ')' to leave the JSON array, then joins
     * each idx with a trailing comma. For example, javascript:set_rec_list([{"idx":3},{"idx":2}])
     * gives "3,2,", and an empty array gives "".
     */
    static String ids(String js) throws Exception {
        JSONArray a = new JSONArray(js.substring(js.indexOf('(') + 1, js.length() - 1));
        String s = "";
        for (int i = 0; i < a.length(); i++) s += a.getJSONObject(i).getInt("idx") + ",";
        return s;
    }

    @Test
    public void listEditAchieveDelete() throws Exception {
        startMain();
        // This row is made before the uid changes, and its mp3 is the only file expected to
        // survive the deletes at the end.
        clip("old");
        db().updateUid("u1"); // 다른 사용자의 녹음은 목록에 없다
        int a = clip("a"), b = clip("b"), c = clip("c");
        File img = file("b.png");
        // Only b gets an attachment, which is why the list call with "yes" returns b alone.
        db().updateAttach(b, "image", "", img.getPath());
        bridge().rec_list(1, "0", "no");
        idle();
        // The newest row comes first: c, b, a.
        assertEquals(c + "," + b + "," + a + ",", ids(lastJs("set_rec_list")));
        bridge().rec_list(1, "0", "yes");
        idle();
        assertEquals(b + ",", ids(lastJs("set_rec_list")));
        bridge().get_rec_file("" + a);
        idle();
        assertTrue(lastJs("set_rec_file").contains("\"file_name\":\"a\""));
        assertTrue(lastJs("set_rec_file").contains("\"file_size\":\"10\""));
        assertTrue(lastJs("set_rec_file").contains("\"type1\":\"0\",\"type2\":\"0\""));

        // 재생 중인 녹음을 고치면 새 구간으로 다시 재생한다
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Assigns a ready PlayService directly, so play_rec_file uses it without going through a
        // bind.
        ServiceUtil.playService = Robolectric.setupService(PlayService.class);
        List<MediaPlayer> players = new ArrayList<>();
        // Records every player created, so the count below shows that the edit built a second
        // player.
        ShadowMediaPlayer.setCreateListener((p, s) -> players.add(p));
        bridge().play_rec_file("" + a);
        idle();
        bridge().update_rec_file("" + a, "새 이름", "1000", "5000", "1");
        idle();
        assertEquals("javascript:update_rec_file_complete(true)", lastJs("update_rec_file_complete"));
        // Two players: the first made by play_rec_file and released by the edit, the second made
        // to replay the new range.
        assertEquals(2, players.size());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        RecFile r = db().selectRecFile(a);
        // The arguments land as name, start 1000, end 5000 and trim flag 1.
        assertEquals("새 이름 1000 5000 1", r.getFile_name() + " " + r.getStart_sec() + " " + r.getEnd_sec() + " " + r.getTrim_yn());

        // These calls only queue until idle(). Listing with "1" shows only the archived c. The
        // check replies false for c and true for a, which is not archived.
        bridge().ach_rec_files("" + c);
        bridge().rec_list(1, "1", "no");
        bridge().is_check_ach_no("" + c);
        bridge().is_check_ach_no("" + a);
        idle();
        assertEquals(c + ",", ids(lastJs("set_rec_list")));
        assertNotNull(db().selectRecFile(c).getAch_date());
        // a's reply comes after c's, so c's reply can only be found in the full URL list.
        assertTrue(RecordingWebViewShadow.URLS.contains("javascript:set_is_check_ach_no(" + c + ",false)"));
        assertEquals("javascript:set_is_check_ach_no(" + a + ",true)", lastJs("set_is_check_ach_no"));
        db().updateFreeRecCount(3);
        db().plusShareClickCnt();
        bridge().get_rec_limit();
        idle();
        // The first value is the free count of 3 set above, and the fourth is the single share
        // click counted above.
        assertEquals("javascript:set_rec_limit(3,0,2,1,0)", lastJs("set_rec_limit"));

        // a and b go out together as a comma-separated list, while c, being archived, goes through
        // the archive delete.
        bridge().rec_file_delete(a + "," + b);
        bridge().rec_file_delete_ach("" + c);
        idle();
        assertNull(db().selectRecFile(b));
        assertNull(db().selectRecFile(c));
        // The mp3 files of a, b and c are removed from the files folder, and so is b.png.
        assertArrayEquals(new String[] {"old.mp3"}, img.getParentFile().list()); // 녹음과 첨부 이미지 파일도 지워졌다
    }
}
