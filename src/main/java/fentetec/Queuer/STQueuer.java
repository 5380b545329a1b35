package fentetec.Queuer;

import android.content.Context;

import java.io.IOException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import fentetec.Event.STEvent;
import fentetec.Utilities.Logger;

/**
 * @hide
 * Static class that communicates with the disk through STQueue wrapper class.
 * Retrieves and stores STEvent objects in disk.
 * <p>
 * All methods are synchronized to prevent concurrent operations on the same disk file.
 */
public class STQueuer {

    /**
     * Prepare a queue for the application with the application name. The queue is loaded from the disk if one exists.
     * If not, one is created.
     *
     * @param context The app <code>Context</code>
     * @param appName The app name. This name is added to the queue file name
     * @throws IOException Throws if queue file could not be created or loaded.
     */
    public static synchronized void init(Context context, String appName) throws IOException {
        // load STQueue configuration and finish
        STQueue.init(context, appName);
    }

    /**
     * Add a STEvent to the queue. Calls are made to Tape library to use on-disk queue persistence.
     *
     * @param event An STEvent to be added to the queue
     */
    public static synchronized void addEvent(STEvent event) {
        // The event is written straight to the disk queue through STQueue, not held in memory.
        STQueue.enqueue(event);
    }

    /**
     * Dequeue and return an STEvent from the queue. Calls are made to Tape library to use on-disk queue persistence.
     *
     * @return An STEvent from the queue
     */
    public static synchronized STEvent getEvent() {
        // Returns null when the disk queue is empty.
        return STQueue.dequeue();
    }

    /**
     * Returns a number of events from the queue. Calls are made to Tape library to use on-disk queue persistence.
     *
     * @param n The number of events to dequeue from queue in disk
     * @return A <code>ConcurrentLinkedQueue</code> with up to n STEvent objects from queue in disk
     */
    public static synchronized Queue<STEvent> getEvents(int n) {

        // A concurrent queue is used because it is handed to STSender.addEvents on a worker
        // thread, which drains it.
        Queue<STEvent> events = new ConcurrentLinkedQueue<STEvent>(); // thread-safe

        // check how many events are available to dequeue
        int size = STQueue.getSize();
        // The count is clamped to what is on disk; for example, n = 3 with 1 stored dequeues once.
        // An n of zero or less returns an empty queue.
        if (n > size) {
            n = size;
        }

        // dequeue as many events as possible from disk queue
        for (int i = 0; i < n; i++) {
            // The size read and the dequeues all run under this class's lock, so other STQueuer
            // calls cannot take events in between.
            STEvent event = STQueue.dequeue();

            // avoid outputting problems with invalid events from the queue in disk
            if (event != null) {
                events.add(event);
            } else {
                Logger.e("Invalid element detected in queue.");
            }
        }
        return events;
    }

    /**
     * Returns the size of the queue from disk
     *
     * @return The size of the queue from disk
     */
    public static synchronized int getSize() {
        return STQueue.getSize();
    }

    /**
     * Returns <code>true</code> if queue is empty. False otherwise.
     *
     * @return True if queue is empty, false otherwise
     */
    public static synchronized boolean isEmpty() {
        return STQueue.isEmpty();
    }

    /**
     * Destroy the queue stored in disk and create a new empty one in its place.
     *
     * @throws IOException Throws if the new queue file could not be created
     */
    public static synchronized void destroy() throws IOException {
        // delete queue file and finish
        STQueue.destroy();
    }

}
