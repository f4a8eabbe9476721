/*
 * Sends message codes to MainActivity.mainHandler and checks each effect: a toast, store and
 * market intents, a phone call, the Facebook app's market page, the progress bar, and adding or
 * removing a view. A second test makes Robolectric resolve activities, so every store intent fails
 * and a toast shows instead. started returns the last intent GameHost.report has seen.
 */
package com.alvera.gemstyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MessageTest extends HostTestBase {

    Intent started() {
        // report runs after every command, so this is the newest intent the previous run call
        // started.
        return host.started;
    }

    @Test
    public void messagesShowToastsStartStoresAndCallsAndShowTheProgress() throws Exception {
        run("msg 0 hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        run("msg 2");
        Intent intent = started();
        assertEquals("COLLAB_ACTION", intent.getAction());
        assertEquals("com.skt.skaf.A000Z00040", intent.getComponent().getPackageName());
        // The URI extra is a byte array, so it is compared as a String.
        assertEquals("SEARCH_ACTION/0/SAMPLESTUDIO", new String(intent.getByteArrayExtra("com.skt.skaf.COL.URI")));
        run("msg 3 P7");
        assertEquals("PRODUCT_VIEW/P7", new String(started().getByteArrayExtra("com.skt.skaf.COL.URI")));

        run("msg 4 0123");
        intent = started();
        // Message 4 turns its text into a tel: URI for ACTION_CALL.
        assertEquals(Intent.ACTION_CALL, intent.getAction());
        assertEquals("tel:0123", intent.getDataString());

        run("msg 7");
        assertEquals("market://search?q=pub:SAMPLESTUDIO", started().getDataString());
        run("msg 8 com.example.app");
        assertEquals("market://details?id=com.example.app", started().getDataString());

        run("msg 10 P9");
        intent = started();
        assertEquals("android.lgt.appstore.Store", intent.getComponent().getClassName());
        assertEquals("PID=P9", intent.getStringExtra("payload"));
        run("msg 11");
        intent = started();
        assertEquals("android.lgt.appstore.SearchResultList", intent.getComponent().getClassName());
        assertEquals("SAMPLESTUDIO", intent.getStringExtra("SearchWord"));

        // without the Facebook app, its market page opens
        run("msg 88");
        assertEquals("market://details?id=com.facebook.katana", started().getDataString());

        // Message 110 shows the progress bar and 111 hides it.
        run("msg 110");
        assertTrue(host.progressShown());
        run("msg 111");
        assertFalse(host.progressShown());

        // A View cannot be passed through the msg command, so messages 112 and 113 are sent
        // directly, and a short wait drains the looper. 112 adds the view to the R.id.view layout;
        // after 113 removes it, the layout is back to 2 children.
        RelativeLayout layout = host.activity.findViewById(R.id.view);
        View view = new View(host.activity);
        MainActivity.mainHandler.sendMessage(Message.obtain(MainActivity.mainHandler, 112, view));
        run("wait 50");
        assertEquals(layout, view.getParent());
        MainActivity.mainHandler.sendMessage(Message.obtain(MainActivity.mainHandler, 113, view));
        run("wait 50");
        assertEquals(2, layout.getChildCount());
    }

    @Test
    public void missingStoresAreToldInAToast() throws Exception {
        // checkActivities(true) makes startActivity throw when no activity resolves the intent, so
        // each store message below ends in its toast.
        shadowOf(host.activity.getApplication()).checkActivities(true);
        String[][] expected = {
            {"2", "TStore용 어플이 아닙니다."}, {"3 P1", "TStore용 어플이 아닙니다."},
            {"7", "구글마켓용 어플이 아닙니다."}, {"8 a.b", "구글마켓용 어플이 아닙니다."},
            {"10 P1", "OZ Store용 어플이 아닙니다."}, {"11", "OZ Store용 어플이 아닙니다."}};
        for (String[] store : expected) {
            run("msg " + store[0]);
            assertEquals(store[1], ShadowToast.getTextOfLatestToast());
        }
        // Exactly six toasts, one for each message, shows that none was shown twice and none came
        // from elsewhere.
        assertEquals(6, ShadowToast.shownToastCount());
    }
}
