package fentetec.Manager;

import android.content.Context;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import fentetec.Event.FentetecEvent;
import fentetec.Queuer.STQueuer;
import fentetec.Sender.STSender;
import fentetec.Utilities.Logger;
import fentetec.Utilities.NetworkManager;
import fentetec.Utilities.RequestBuilder;

/**
 * Core class of the SDK. This class queues {@link FentetecEvent} objects and schedules
 * the sending of these events to the servers.
 * <P>
 * After importing the library the first call should always be the init method to initialize this class.
 */
public class Fentetec  {
    // name to use for logs
    private static String appName = "anonymous_app";

    // push token, optional if push notifications are not used
    private static String mid;

    static QueueCheckerRunnable runnable = new QueueCheckerRunnable();
    /**
     * Both values are in seconds: the first check runs 3 s after init, then every 2 s.
     */
    private static final int PERIOD = 2;
    private static final int INITIAL_DELAY = 3;

    /**
     * There is one thread, so scheduled runs never overlap. Each run only starts a worker thread
     * and returns.
     */
    private static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    /**
     * Initialize the Fentetec class. This method must be called before any other method.
     * <p>
     * This method initializes logging, NetworkManager, the sender and the event queue. <code>runnable</code>
     * is an instance of the {@link QueueCheckerRunnable} class that is called periodically by <code>scheduler</code>
     * to process and send the events enqueued in the queue.
     *
     * @param context An Android <code>Context</code>, usually <code>getApplicationContext()</code>
     *                from the <code>Activity</code> that is starting the SDK.
     * @param applicationName The name of the application.
     * @param baseUrl The host that events are sent to.
     */
    public static void init(Context context, String applicationName, String baseUrl) {
        // appName is used as the log tag and as the suffix of the queue file name, so a different
        // name opens a different queue.
        appName = applicationName;
        Logger.setLog(true);
        Logger.setLogTag(appName);
        NetworkManager.init(context);
        STSender.setBaseUrl(baseUrl);
        // A failure here is only logged; the scheduler below is still started.
        try {
            STQueuer.init(context, appName);
        } catch (IOException e) {
            Logger.e("Fentetec library could not be initialized because of IOException. " +
                    "Unable to create file in internal storage.");
            e.printStackTrace();
        }
        // Each call adds another fixed-rate schedule, so init should run only once.
        scheduler.scheduleAtFixedRate(runnable, INITIAL_DELAY, PERIOD, TimeUnit.SECONDS);
    }

    /**
     * Adds an array of FentetecEvent objects to the queue for processing.
     * Creates a background thread to avoid interrupting application main thread.
     *
     * @param events Events to be added and processed when writing or sending is possible.
     */
    public static void addEvents(final FentetecEvent[] events) {
        // One thread is started per call. Events within the array keep their order, but separate
        // addEvent and addEvents calls may reach the queue in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < events.length; i++) {
                    STQueuer.addEvent(events[i].getSTEvent());
                }
            }
        }).start();
    }

    /**
     * Adds a FentetecEvent object to the queue for processing.
     * Creates a background thread to avoid interrupting application main thread.
     *
     * @param event Event to be added and processed when writing or sending is possible.
     */
    public static void addEvent(final FentetecEvent event) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                STQueuer.addEvent(event.getSTEvent());
            }
        }).start();
    }

    /**
     * Stores the user's push token and, if network is available, sends an app registration request that holds it.
     *
     * @param pushToken The user's push token provided by the platform push SDK
     */
    public static void setPushToken(String pushToken) {
        mid = pushToken;
        RequestBuilder.setPushToken(mid);
        // Without network, no registration is made here, and this method does not try again later.
        if (NetworkManager.isNetworkAvailable()) {
            try {
                STSender.registerApp();
            } catch (NoSuchAlgorithmException e) {
                Logger.e("Fentetec library could not register app because of NoSuchAlgorithmException. " +
                        "Unable to hash registration parameters.");
                e.printStackTrace();
            }
        }
    }

    /**
     * Use this method to set if WiFi is required to send data to the servers.
     * This boolean can be changed at any time.
     *
     * @param value <code>boolean</code> value indicating if network operations should be WiFi only.
     */
    public static void setWiFi(boolean value) {
        NetworkManager.setWiFi(value);
    }
}
