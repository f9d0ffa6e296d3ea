package com.brilanex.app.service;

import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;

import com.brilanex.app.AppTestBase;
import com.brilanex.app.RecordingWebViewShadow;
import com.brilanex.app.activity.MainActivity;
import com.brilanex.app.util.Const;
import com.brilanex.app.vo.RecFile;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

// 같은 패키지: 녹음 파일 경로(path)를 읽어 그 길이를 등록하려고
@RunWith(RobolectricTestRunner.class)
public class RecordingTest extends AppTestBase {

    private RecoderService rec;

    private MainActivity main() {
        MainActivity main = startMain();
        rec = Robolectric.buildService(RecoderService.class).create().get();
        shadowOf(main.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(main, RecoderService.class), rec.onBind(null));
        return main;
    }

    private static long count(String fn) {
        return RecordingWebViewShadow.URLS.stream().filter(u -> u.startsWith("javascript:" + fn + "(")).count();
    }

    /** 녹음 파일 길이를 등록하고 rec_stop: set_rec_stop(idx) 의 행 */
    private RecFile stop(String durationMs) {
        ShadowMediaMetadataRetriever.addMetadata(rec.path, METADATA_KEY_DURATION, durationMs);
        bridge().rec_stop();
        idle();
        return row();
    }

    private static RecFile row() {
        return db().selectRecFile(Integer.parseInt(lastJs("set_rec_stop").replaceAll("\\D", "")));
    }

    @Test
    public void permissionThenRecordPauseResumeStop() {
        MainActivity main = main();
        bridge().rec_start("");
        idle();
        ShadowActivity.PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();
        assertEquals(Const.REQUECT_CODE_AUDIO_RECORD_START.intValue(), ask.requestCode);
        assertNull(lastJs("start_record"));

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[] {0});
        idle();
        run(1000);
        assertEquals(1, count("start_record"));
        assertEquals(101, count("set_recoding_state"));
        assertTrue(lastJs("set_recoding_state").matches("javascript:set_recoding_state\\(1,0,0,\\d+,10\\)"));
        String path = rec.path;

        bridge().rec_pause();
        idle();
        run(1000);
        assertEquals(101, count("set_recoding_state"));
        bridge().rec_start("");
        idle();
        run(1000);
        // 같은 파일에 이어서 녹음
        assertEquals(1, count("start_record"));
        RecFile row = stop("2345");
        assertEquals(path, row.getSave_path());
        assertEquals(Integer.valueOf(2020), row.getSave_sec());
        assertEquals(Integer.valueOf(2345), row.getEnd_sec());
    }

    @Test
    public void stopWhilePausedThenNewRecordingStopsAt15s() {
        MainActivity main = main();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        bridge().rec_start("");
        idle();
        bridge().rec_pause();
        assertEquals(Integer.valueOf(10), stop("10").getSave_sec());

        bridge().rec_start("");
        idle();
        assertEquals(2, count("start_record"));
        ShadowMediaMetadataRetriever.addMetadata(rec.path, METADATA_KEY_DURATION, "14990");
        run(15000);
        assertEquals(Integer.valueOf(15000), row().getSave_sec());
        assertEquals(Integer.valueOf(14990), row().getEnd_sec());
        assertEquals(2, count("set_rec_stop"));
        // 끝난 녹음의 일시정지는 아무 일도 하지 않고, 다음 녹음은 새로 시작한다
        bridge().rec_pause();
        bridge().rec_start("");
        idle();
        assertEquals(3, count("start_record"));
    }
}
