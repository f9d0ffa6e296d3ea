/*
 * Sends built push messages straight to the messaging service's onMessageReceived and checks what
 * each type does. An "invite" message raises the stored free recording count. A "message" message
 * posts a notification that opens MainActivity on the qna page.
 */
package com.brilanex.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.brilanex.app.activity.MainActivity;
import com.brilanex.app.service.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestBase {

    /**
     * The data Bundle carries the type and message keys that the service reads.
     */
    private static RemoteMessage push(String type, String message) {
        Bundle data = new Bundle();
        data.putString("type", type);
        data.putString("message", message);
        return new RemoteMessage(data);
    }

    @Test
    public void inviteAndMessage() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        int free = db().getCurrentUser().getFree_rec_count();
        // An invite adds exactly one to the free count.
        service.onMessageReceived(push("invite", null));
        assertEquals(free + 1, (int) db().getCurrentUser().getFree_rec_count());

        // The text becomes notification 0 on the qna channel, titled push_title. Its content
        // intent opens MainActivity with move=qna.
        service.onMessageReceived(push("message", "답변을 확인해 주세요"));
        Notification n = shadowOf(service.getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals(service.getString(R.string.push_title), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("답변을 확인해 주세요", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals("qna", n.getChannelId());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("qna", open.getStringExtra("move"));
    }
}
