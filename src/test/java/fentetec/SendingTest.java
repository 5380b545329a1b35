/*
 * Exercises registration and event sending end to end against the API server process that StandIn
 * starts once for the class. Before each test, WiFi stops being required, the register URL points
 * at the server's port and the library is started. register clears the HID, sets a push token and
 * runs the main looper until a track request can be built, which shows that an HID arrived.
 * Results are read from the server's printed lines or from Robolectric's log.
 */
package fentetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import fentetec.Event.FentetecEvent;
import fentetec.Event.STEvent;
import fentetec.Manager.Fentetec;
import fentetec.Manager.STManager;
import fentetec.Queuer.STQueuer;
import fentetec.Sender.AsyncRequestSemaphore;
import fentetec.Sender.STSender;
import fentetec.Utilities.RequestBuilder;

/**
 * Registration and sending against the stand-in API server, started here in its own process.
 */
@RunWith(RobolectricTestRunner.class)
public class SendingTest {

    /**
     * The field is static and is replaced by the restart test, so later tests talk to the new
     * process on the same port.
     */
    private static StandIn server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the server take a free port, which StandIn reads from the "listening on"
        // line.
        server = new StandIn(0);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    @Before
    public void startLibrary() {
        Fentetec.setWiFi(false);
        STSender.setRegisterUrl("https://localhost:" + server.port + "/");
        Fentetec.init(RuntimeEnvironment.getApplication(), "sending-test", "localhost:" + server.port);
    }

    private static void register() throws Exception {
        RequestBuilder.setHID(null);
        Fentetec.setPushToken("token");
        // buildAppTrackRequest returns null while no HID is set, as the first test asserts. The
        // loop therefore idles up to 100 times for 100 ms each while the registration callback
        // lands.
        for (int i = 0; i < 100 && RequestBuilder.buildAppTrackRequest(new STEvent()) == null; i++) {
            StandIn.idle(100);
        }
        assertNotNull(RequestBuilder.buildAppTrackRequest(new STEvent()));
    }

    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    // Runs the main looper until a log line holds the text, at most the given number of times 100 ms.
    private static boolean awaitLog(String text, int tries) throws InterruptedException {
        for (int i = 0; i < tries && !logged(text); i++) {
            StandIn.idle(100);
        }
        return logged(text);
    }

    @Test
    public void registrationStoresTheHid() throws Exception {
        RequestBuilder.setHID(null);
        assertNull(RequestBuilder.buildAppTrackRequest(new STEvent()));
        register();
        // mid in the printed line is the push token that register sets.
        assertNotNull(server.await("registered app_id=android-app uuid=a@a.com mid=token", 100));
    }

    @Test
    public void anAddedEventReachesTheServerWithItsFields() throws Exception {
        register();
        FentetecEvent event = new FentetecEvent.Builder().tags(new ArrayList<String>(Arrays.asList("a", "b")))
                .url("app://home").event("fields").location(48.5, -2.25).build();
        Fentetec.addEvent(event);
        // The server receives the date in seconds, i.e. the millisecond date divided by 1000, so
        // 5999 ms is sent as 5.
        assertEquals("event app=android-app tags=a,b url=app://home event=fields date="
                + event.getSTEvent().getDate() / 1000 + " lat=48.5 lng=-2.25", server.await("event=fields", 10000));
    }

    @Test
    public void nothingIsSentOnAMobileNetworkWhileWiFiIsRequired() throws Exception {
        register();
        Fentetec.setWiFi(true);
        Fentetec.addEvent(new FentetecEvent.Builder().event("wifi").build());
        // Robolectric's network is not WiFi, so the event stays queued for five seconds. Turning
        // the requirement off lets it go out without adding it again.
        assertNull(server.await("event=wifi", 5000));
        assertEquals(1, STQueuer.getSize());
        Fentetec.setWiFi(false);
        assertNotNull(server.await("event=wifi", 10000));
    }

    @Test
    public void stManagerSendsAnAddedEventAtOnce() throws Exception {
        register();
        STManager.init(RuntimeEnvironment.getApplication(), "sending-test", "localhost:" + server.port);
        STManager.addEvent(new FentetecEvent.Builder().event("manager").build());
        // STManager sends at once, so the queue is already empty when addEvent returns.
        assertTrue(STQueuer.isEmpty());
        assertNotNull(server.await("event=manager", 2500));
    }

    @Test
    public void eventsWaitForTheHidAndExpiredEventsAreDropped() throws Exception {
        RequestBuilder.setHID(null);
        Fentetec.addEvent(new FentetecEvent.Builder().event("no-hid").build());
        assertTrue(awaitLog("without HID", 100));

        register();
        FentetecEvent expired = new FentetecEvent.Builder().event("expired").build();
        // Eight days back is past STEvent's one-week limit, so only the fresh event of the same
        // batch is sent.
        expired.getSTEvent().setDate(System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000);
        Fentetec.addEvents(new FentetecEvent[] { expired, new FentetecEvent.Builder().event("fresh").build() });
        assertNotNull(server.await("event=fresh", 10000));
        assertNull(server.await("event=expired", 1000));
        // A zero wait still checks once, because await loops do-while. The held event must have
        // arrived after registration.
        assertNotNull(server.await("event=no-hid", 0));
    }

    @Test
    public void anEventRefusedAtTheRequestLimitIsKept() throws Exception {
        register();
        Queue<STEvent> queue = new LinkedList<STEvent>();
        queue.add(new FentetecEvent.Builder().event("limit").build().getSTEvent());
        int started = 0;
        // Takes every free semaphore slot by calling started until it returns false, counting them
        // so each can be handed back. sendEvents then finds no slot, and the event must stay in
        // the sender.
        while (AsyncRequestSemaphore.started()) {
            started++;
        }
        STSender.addEvents(queue);
        STSender.sendEvents();
        boolean kept = STSender.hasEvents();
        // Slots are released before asserting, so a failure does not leave the semaphore full for
        // later tests.
        for (; started > 0; started--) {
            AsyncRequestSemaphore.ended();
        }
        assertTrue(kept);
        assertNotNull(server.await("event=limit", 10000));
    }

    @Test
    public void sendingResumesWhenTheNetworkComesBack() throws Exception {
        register();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, isNetworkAvailable returns false. The network is restored before
        // asserting so a failure cannot leave the device offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        STSender.testSend("https://localhost:" + server.port + "/");
        boolean latched = awaitLog("network is not available", 100);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        assertTrue(latched);
        Fentetec.addEvent(new FentetecEvent.Builder().event("back").build());
        assertNotNull(server.await("event=back", 10000));
    }

    @Test
    public void anEventThatFailedIsSentOnceTheServerAnswers() throws Exception {
        register();
        server.stop();
        Fentetec.addEvent(new FentetecEvent.Builder().event("while-down").build());
        assertTrue(awaitLog("Unable to send request", 300));

        // The new process listens on the port given to the library in startLibrary. The event that
        // failed while the server was down arrives without being added again.
        server = new StandIn(server.port);
        assertNotNull(server.await("event=while-down", 15000));
        Fentetec.addEvent(new FentetecEvent.Builder().event("after").build());
        assertNotNull(server.await("event=after", 10000));
    }

    @Test
    public void testSendSendsOneRequestAndLogsHowItWent() throws Exception {
        STSender.setNetworkStatus(true);
        // testSend goes out with no HID, so the server answers 401 and prints "unknown hid null".
        // The library's failure log then gets half a second of looper time.
        STSender.testSend("https://localhost:" + server.port + "/horizon/apptrack");
        assertNotNull(server.await("event refused: unknown hid null", 5000));
        StandIn.idle(500);
        assertTrue(logged("Unable to send request"));
    }
}
