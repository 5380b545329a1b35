package fentetec.Manager;

import android.content.Context;

import java.io.IOException;
import java.util.Queue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import fentetec.Event.STEvent;
import fentetec.Event.FentetecEvent;
import fentetec.Queuer.STQueuer;
import fentetec.Sender.STSender;
import fentetec.Utilities.Logger;
import fentetec.Utilities.NetworkManager;
import fentetec.Utilities.RequestBuilder;

public class STManager {

    private static String appName = "anonymous_app";

    private static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    private static final int INITIAL_DELAY = 3;
    private static final int PERIOD = 2;
    /**
     * At most three events are sent per batch.
     */
    static final int NUM_EVENTS_TO_DEQUEUE = 3;
    static QueueCheckerRunnable runnable = new QueueCheckerRunnable();
    private static String mid;

    /**
     * Sets up the Logger, {@link NetworkManager}, {@link STSender} and {@link STQueuer}
     * @param context : Activity Context
     * @param baseUrl : base url of fentetec api
     * @param name : name of appplication
     * @throws IOException : if {@link STQueuer} initialization fails
     */
    public static void init(Context context, String name, String baseUrl) throws IOException {

        appName = name;

        Logger.setLog(true);
        Logger.setLogTag(appName);

        NetworkManager.init(context);
        STSender.setBaseUrl(baseUrl);
        // If this throws IOException, the periodic check is never scheduled.
        STQueuer.init(context, appName);

        //every 2 seconds, check the queue to instantiate requests for sending.
        scheduler.scheduleAtFixedRate(runnable, INITIAL_DELAY, PERIOD, TimeUnit.SECONDS);
    }

    /**
     * Adds an event to the {@link STQueuer} queue and, if the network is available and
     * the {@link STSender} is idle, sends a batch of queued events right away.
     * @param fentetecEvent : {@link FentetecEvent} to queue
     */
    public static void addEvent(final FentetecEvent fentetecEvent) {
        // Queued before any send check, so the event is kept even when no send happens now.
        STQueuer.addEvent(fentetecEvent.getSTEvent());

        // Returns early when offline, when the sender still holds a batch, or when the queue is
        // empty. The event stays queued for the periodic check.
        if (!NetworkManager.isNetworkAvailable() || STSender.hasEvents() || STQueuer.isEmpty())
            return;
        Queue<STEvent> eventsList = STQueuer.getEvents(NUM_EVENTS_TO_DEQUEUE);
        // An empty batch is never handed to the sender.
        if(eventsList.isEmpty())
            return;
        STSender.addEvents(eventsList);
        STSender.setNetworkStatus(true);
        STSender.sendEvents();
    }

    public static void setPushToken(String token)
    {
        mid = token;
        RequestBuilder.setPushToken(mid);
    }

    public static void setWiFi(boolean on)
    {
        NetworkManager.setWiFi(on);
    }

}
