/*
 * Rebuilds the database as a schema-18 install before the app opens it: USER_INIT is recreated
 * without its newer columns and the file version is set to 18. Clearing the cached DBHelper makes
 * the next access build a new helper and reopen the file, so the upgrade runs at startup. The test
 * then checks three things. The old user's values survive, the language and backend counts are
 * filled in, and the version reaches 19.
 */
package com.brilanex.app;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import com.brilanex.app.etc.DBHelper;
import com.brilanex.app.vo.UserInit;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest extends AppTestBase {

    @Test
    public void olderDatabaseIsUpgraded() throws Exception {
        // 예전 판(18)의 파일: USER_INIT 에 default_lang, share_click_cnt, apay_rec_count 가 없다
        SQLiteDatabase old = db().getWritableDatabase();
        old.execSQL("DROP TABLE USER_INIT");
        old.execSQL("CREATE TABLE USER_INIT (uid TEXT PRIMARY KEY, server_uid TEXT, email TEXT, display_name TEXT, phone_number TEXT, free_rec_count INTEGER, pay_rec_count INTEGER, use_yn INTEGER, curr_volume INTEGER, single_curr_volume INTEGER, share_link TEXT)");
        old.execSQL("INSERT INTO USER_INIT VALUES ('u1', 's1', 'e', 'd', 'p', 1, 10, 1, 7, 20, 'l')");
        old.execSQL("INSERT INTO REC_FILE (uid, type2) VALUES ('u1', '0')");
        old.setVersion(18);
        old.close();
        // Without this, db() would keep returning the helper whose database was just closed, and
        // no upgrade would run.
        setStatic(DBHelper.class, "instance", null);

        // 앱 시작: 사용자를 읽고, 언어를 채우고, 백엔드의 개수를 새 열(apay_rec_count)까지 저장한다
        backend.setCounts("u1", 5, 2);
        startMain();
        db().plusShareClickCnt();
        bridge().get_rec_limit();
        idle();
        // 5 and 2 are the backend counts set above, 10 is the old row's pay count, and the fourth
        // value is the one share click.
        assertEquals("javascript:set_rec_limit(5,10,1,1,2)", lastJs("set_rec_limit"));
        UserInit u = db().getCurrentUser();
        assertEquals("u1 s1 7 l " + Locale.getDefault().getLanguage(), u.getUid() + " " + u.getServer_uid() + " " + u.getCurr_volume() + " " + u.getShare_link() + " " + u.getDefault_lang());
        assertEquals(19, db().getReadableDatabase().getVersion());
    }
}
