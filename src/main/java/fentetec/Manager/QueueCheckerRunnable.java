package fentetec.Manager;

import java.util.Queue;

import fentetec.Event.STEvent;
import fentetec.Queuer.STQueuer;
import fentetec.Sender.STSender;
import fentetec.Utilities.NetworkManager;

/**
 * @hide
 * Runnable run periodically by scheduler to clear the event queue by dequeueing events and adding them to the sender.
 * When network is not available this task does nothing. When it is, the sender's network status is set back to active
 * before sending, as a failure while offline sets it to inactive.
 * When there is network available and the sender still holds events (put back after a failed request), this task
 * sends them again. When the sender has no pending events, it creates a background thread that dequeues events from
 * file and adds them to the sender for batch send processing.
 */
public class QueueCheckerRunnable implements Runnable {

    /**
     * At most this many events move from disk to the sender on each run.
     */
    private static final int NUM_EVENTS_TO_DEQUEUE = 3;

    @Override
    public void run() {
        if (!NetworkManager.isNetworkAvailable()) {
            return;
        }
        // The sender is refilled only once its in-memory queue is empty, so disk events are taken
        // no faster than they are sent. Events it still holds are sent again first.
        if (STSender.hasEvents()) {
            STSender.setNetworkStatus(true);
            STSender.sendEvents();
        } else if (!STQueuer.isEmpty()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Queue<STEvent> events = STQueuer.getEvents(NUM_EVENTS_TO_DEQUEUE);
                    // The disk queue can empty between the check above and this thread's dequeue.
                    if (!events.isEmpty()) {
                        STSender.addEvents(events);
                        STSender.setNetworkStatus(true);
                        STSender.sendEvents();
                    }
                }
            }).start();
        }
    }
}
