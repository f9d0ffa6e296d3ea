/*
 * Checks list playback in PlayService and the single-player bridge calls, using shadow players
 * that act as a device would on invalid calls. Helpers make empty clip files whose length and loop
 * range are given to ShadowMediaPlayer and the database. The tests then drive playback through
 * bridge calls and move the clock with run(ms). Players are read from the creation list by index,
 * so each test clears it or counts creations from the start.
 */
package com.brilanex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.END;
import static org.robolectric.shadows.ShadowMediaPlayer.State.PREPARING;

import android.Manifest;
import android.content.ComponentName;
import android.media.MediaPlayer;

import com.brilanex.app.activity.MainActivity;
import com.brilanex.app.service.PlayService;
import com.brilanex.app.util.ServiceUtil;
import com.brilanex.app.vo.RecFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest extends AppTestBase {

    /** 볼륨 10 (0..20) 의 로그 곡선 값 */
    private static final float VOL10 = (float) (1 - Math.log(11) / Math.log(21));

    /**
     * Filled in creation order by the create listener set in open().
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private MainActivity main;

    @Before
    public void open() {
        main = startMain();
        // 기기처럼: 놓은 플레이어를 쓰면 예외, 그 밖의 잘못된 상태면 오류 상태
        ShadowMediaPlayer.setCreateListener((p, s) -> {
            // EMULATE makes a wrong call on a released player throw and other wrong calls move the
            // player to an error state, so any stray call would show in a test.
            s.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            players.add(p);
        });
    }

    /** 앱 파일 폴더의 녹음 한 건 (길이 save ms, 구간 start..end) */
    private static String clip(String name, int save, int start, int end) throws Exception {
        // An empty file is enough, because the player reads the length from the registered
        // MediaInfo with no preparation delay.
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        f.createNewFile();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(save, 0));
        RecFile r = new RecFile();
        r.setSave_path(f.getPath());
        r.setSave_sec(save);
        r.setStart_sec(start);
        r.setEnd_sec(end);
        r.setType2("0");
        return String.valueOf(db().insertRecFile(r));
    }

    /**
     * Reads the position the shadow tracks without the state check done by getCurrentPosition, so
     * it also works while preparing.
     */
    private static int pos(MediaPlayer p) {
        return shadowOf(p).getCurrentPositionRaw();
    }

    /**
     * 1 means the row is marked as playing.
     */
    private int playYn(String idx) {
        return db().selectRecFile(Integer.parseInt(idx)).getPlay_yn();
    }

    @Test
    public void loopPlayback() throws Exception {
        // The service is created but not started, and bind requests from the app receive its
        // binder. The controller is kept so the service can be destroyed at the end.
        ServiceController<PlayService> controller = Robolectric.buildService(PlayService.class).create();
        PlayService service = controller.get();
        shadowOf(main.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(main, PlayService.class), service.onBind(null));
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        String a = clip("a.3gp", 10000, 2000, 6000), b = clip("b.3gp", 8000, 0, 8000);
        // Re-registers a with a 500 ms preparation delay, so a is still preparing after the first
        // 100 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(main.getFilesDir() + "/a.3gp"), new ShadowMediaPlayer.MediaInfo(10000, 500));
        players.clear();

        // Marks b, then init_start plays every marked row and sends the list to the page.
        bridge().rec_file_change_playing(b);
        bridge().init_start();
        idle();
        assertEquals(1, playYn(b));
        assertNotNull(lastJs("rec_list"));
        MediaPlayer pb = players.get(0);
        assertTrue(pb.isPlaying());

        bridge().play_rec_file(a);
        run(100);
        assertEquals(1, playYn(a));
        assertEquals(2, players.size());
        MediaPlayer pa = players.get(1);
        // b 의 구간 반복은 아직 준비 중인 a 를 건드리지 않는다
        assertEquals(PREPARING, shadowOf(pa).getState());
        // Preparation ends at 500 ms, and the player starts at the range start of 2000 and reads
        // 2010.
        run(400);
        assertEquals(2010, pos(pa));
        // Across 12 seconds the position never leaves the 2000..6000 range, apart from 10 ms of
        // slack, so it loops back to the start.
        for (int i = 0; i < 12; i++) {
            run(1000);
            assertTrue(pos(pa) >= 2000 && pos(pa) <= 6010);
        }
        assertTrue(pa.isPlaying() && pb.isPlaying());

        // Level 10 on the 0..20 scale becomes 1 - ln 11 / ln 21, about 0.212. It is applied to
        // every playing player and saved.
        bridge().set_volume("10");
        idle();
        assertEquals(VOL10, shadowOf(pa).getLeftVolume(), 1e-6);
        assertEquals(VOL10, shadowOf(pb).getLeftVolume(), 1e-6);
        assertEquals(Integer.valueOf(10), db().getCurrentUser().getCurr_volume());

        // Stopping a releases only a's player and clears its flag, while b keeps playing.
        bridge().stop_rec_file(a);
        idle();
        assertEquals(END, shadowOf(pa).getState());
        assertEquals(0, playYn(a));
        assertTrue(pb.isPlaying());

        // The temporary stop releases b but keeps play_yn at 1, so the next init_start rebuilds it
        // at the saved volume.
        bridge().rec_all_stop_temp();
        idle();
        assertEquals(END, shadowOf(pb).getState());
        assertEquals(1, playYn(b));

        bridge().init_start();
        idle();
        MediaPlayer again = players.get(2);
        assertEquals(3, players.size());
        assertTrue(again.isPlaying());
        assertEquals(VOL10, shadowOf(again).getLeftVolume(), 1e-6);

        // 서비스가 끝나면 플레이어를 놓고, 다음 재생은 새로 바인드한다
        controller.destroy();
        assertEquals(END, shadowOf(again).getState());
        assertNull(ServiceUtil.playService);
    }

    @Test
    public void unreadableClipIsSkipped() throws Exception {
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Assigns a ready service directly instead of binding.
        ServiceUtil.playService = Robolectric.setupService(PlayService.class);
        String a = clip("gone.3gp", 5000, 0, 5000);
        players.clear();
        // Setting this path as the data source now throws FileNotFoundException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(main.getFilesDir() + "/gone.3gp"), new FileNotFoundException());
        bridge().play_rec_file(a);
        idle();
        // 열 수 없는 녹음은 준비하지 않고 플레이어를 놓는다
        assertEquals(END, shadowOf(players.get(0)).getState());
    }

    @Test
    public void playRecPlaysTheNamedFile() throws Exception {
        // With "0" no player is made. With the file's hashCode the named file plays on a loop.
        clip("x.3gp", 5000, 0, 5000);
        File f = new File(main.getFilesDir(), "x.3gp");
        bridge().play_rec("x.3gp", "0");
        idle();
        assertTrue(players.isEmpty());
        bridge().play_rec("x.3gp", String.valueOf(f.hashCode()));
        idle();
        assertTrue(players.get(0).isPlaying());
        assertTrue(players.get(0).isLooping());
        // 다시 부르면 앞의 플레이어는 놓이고 새 것만 돈다
        bridge().play_rec("x.3gp", String.valueOf(f.hashCode()));
        idle();
        assertEquals(END, shadowOf(players.get(0)).getState());
        assertTrue(players.get(1).isPlaying());
    }

    @Test
    public void singlePlayer() throws Exception {
        String a = clip("s.3gp", 10000, 2000, 6000);
        // Init sends the row to the page and then signals that it is ready.
        bridge().single_play_init(a);
        idle();
        assertTrue(lastJs("set_rec_file").contains("s.3gp"));
        assertNotNull(lastJs("single_init_ok"));

        // The single volume is saved apart from the list volume, and start seeks to the range
        // start, reading 2010.
        bridge().set_single_volume("10");
        bridge().single_play_start(a);
        idle();
        assertEquals(Integer.valueOf(10), db().getCurrentUser().getSingle_curr_volume());
        MediaPlayer p = players.get(0);
        assertTrue(p.isPlaying());
        assertEquals(VOL10, shadowOf(p).getLeftVolume(), 1e-6);
        assertEquals(2010, pos(p));
        run(1000);
        // Progress is a percentage of the clip length: 3010 / 10000 * 100 = 30.1, followed by the
        // volume 10.
        assertEquals("javascript:set_single_playing_current(" + 3010 / 10000.0 * 100 + ", 10)", lastJs("set_single_playing_current"));

        // Moves by milliseconds from the current position: 3010 + 1500 = 4510, then 4510 - 1000 =
        // 3510.
        bridge().single_play_move_next("1500");
        idle();
        assertEquals(4510, pos(p));
        bridge().single_play_move_prev("1000");
        idle();
        assertEquals(3510, pos(p));

        // While paused, one second of clock time leaves the position at 3510.
        bridge().single_play_pause();
        idle();
        run(1000);
        assertFalse(p.isPlaying());
        assertEquals(3510, pos(p));
        bridge().single_play_start(a);
        // The new range 2000..4000 applies to the playing player, which resumes at 3510 and passes
        // 4000 within the next second.
        bridge().single_play_update_trim("2000", "4000");
        idle();
        assertTrue(p.isPlaying());
        run(1000);
        // 반복이 아니면 구간 끝에서 멈춘다
        assertEquals(END, shadowOf(p).getState());

        // Start builds the second player. Changing looping again builds the third, which takes the
        // volume of 0 set just before.
        bridge().set_single_play_looping("1");
        bridge().single_play_start(a);
        idle();
        // 반복을 바꾸면 플레이어를 다시 만들고, 마지막에 정한 볼륨을 지킨다
        bridge().set_single_volume("0");
        bridge().set_single_play_looping("1");
        idle();
        MediaPlayer loop = players.get(2);
        assertEquals(0f, shadowOf(loop).getLeftVolume(), 1e-6);
        // Across five seconds the looping player stays inside 2000..4000, apart from 10 ms of
        // slack.
        run(5000);
        assertTrue(loop.isPlaying());
        assertTrue(pos(loop) >= 2000 && pos(loop) <= 4010);
        bridge().single_play_stop();
        idle();
        assertEquals(END, shadowOf(loop).getState());
    }

    @Test
    public void singlePlayerAfterTheEndAndUnreadableFile() throws Exception {
        // Six seconds passes the 5000 ms clip with no looping, so the first player ends released.
        String a = clip("e.3gp", 5000, 0, 5000);
        bridge().single_play_init(a);
        bridge().single_play_start(a);
        run(6000);
        assertEquals(END, shadowOf(players.get(0)).getState());
        // 끝까지 재생해 놓은 플레이어에는 일시정지도 볼륨도 닿지 않는다
        bridge().single_play_pause();
        bridge().set_single_volume("5");
        // 열 수 없는 파일이면 준비하지 않고 놓는다
        ShadowMediaPlayer.addException(DataSource.toDataSource(main.getFilesDir() + "/e.3gp"), new FileNotFoundException());
        bridge().single_play_start(a);
        idle();
        assertEquals(END, shadowOf(players.get(1)).getState());
    }
}
