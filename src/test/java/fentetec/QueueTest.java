/*
 * Checks that events added through Fentetec stay in the disk queue for a name while nothing can be
 * sent. They must survive a fresh STQueuer.init for the same name and come back in order with
 * every field and the original date. They must be gone after destroy. awaitSize polls the size
 * because the adds are not assumed to have landed when addEvent returns.
 */
package fentetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Arrays;
import java.util.Queue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fentetec.Event.FentetecEvent;
import fentetec.Event.STEvent;
import fentetec.Manager.Fentetec;
import fentetec.Queuer.STQueuer;

@RunWith(RobolectricTestRunner.class)
public class QueueTest {

    @Test
    public void queuedEventsStayOnDiskUntilTheQueueIsDestroyed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // WiFi is required and Robolectric's network is mobile: nothing is sent, the events stay on disk
        Fentetec.setWiFi(true);
        Fentetec.init(context, "queue-test", "localhost");
        FentetecEvent first = new FentetecEvent.Builder().tag("a").tag("b").url("app://home")
                .location(10.5, -20.25).build();
        Fentetec.addEvent(first);
        awaitSize(1);
        Fentetec.addEvents(new FentetecEvent[] {
                new FentetecEvent.Builder().event("second").build(),
                new FentetecEvent.Builder().event("third").build() });
        awaitSize(3);

        // the app starts again: the queue opened for the same name holds the same events
        STQueuer.init(context, "queue-test");
        assertEquals(3, STQueuer.getSize());
        // getEvents(2) takes the two oldest events out of the queue, so the size then drops from 3
        // to 1.
        Queue<STEvent> events = STQueuer.getEvents(2);
        STEvent event = events.poll();
        assertEquals(Arrays.asList("a", "b"), event.getTags());
        assertEquals("app://home", event.getUrl());
        assertNull(event.getEvent());
        assertEquals(10.5, event.getLatitude(), 0);
        assertEquals(-20.25, event.getLongitude(), 0);
        // The stored date is the event's millisecond value from build time and comes back
        // unchanged through the JSON written by GsonConverter.
        assertEquals(first.getSTEvent().getDate(), event.getDate());
        event = events.poll();
        assertEquals("second", event.getEvent());
        assertFalse(event.hasTags());
        assertNull(event.getUrl());
        assertFalse(event.hasLocation());
        assertEquals(1, STQueuer.getSize());

        STQueuer.destroy();
        assertTrue(STQueuer.isEmpty());
        STQueuer.init(context, "queue-test");
        // Reopening after destroy still finds an empty queue, so destroy removes the stored events
        // and not only the open handle.
        assertTrue(STQueuer.isEmpty());
        // The WiFi setting is static in NetworkManager, so it is switched back off here or it
        // would carry into later tests in the same JVM.
        Fentetec.setWiFi(false);
    }

    private static void awaitSize(int size) throws InterruptedException {
        // This allows up to 50 tries of 100 ms, about five seconds, and stops early once the size
        // reaches the target.
        for (int i = 0; i < 50 && STQueuer.getSize() < size; i++) {
            Thread.sleep(100);
        }
        assertEquals(size, STQueuer.getSize());
    }
}
