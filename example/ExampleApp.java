import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fentetec.Event.FentetecEvent;
import fentetec.Manager.Fentetec;
import fentetec.Sender.STSender;

/**
 * An app's part, run under Robolectric, which stands in for the device. It starts the library against the stand-in
 * API server on localhost:8443 (stubs/ApiServer.java, started first), registers, adds a few events, then runs its
 * main looper for ten seconds so that the requests' callbacks land, as the app's main thread would.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        STSender.setRegisterUrl("https://localhost:8443/");
        Fentetec.init(context, "example", "localhost:8443");
        Fentetec.setPushToken("example-push-token");

        Fentetec.addEvent(new FentetecEvent.Builder().tag("welcome").url("app://home").event("open")
                .location(48.8566, 2.3522).build());
        Fentetec.addEvents(new FentetecEvent[] {
                new FentetecEvent.Builder().tag("shop").tag("shoes").url("app://shop/shoes").event("view").build(),
                new FentetecEvent.Builder().event("purchase").build() });

        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }
}
