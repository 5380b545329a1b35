package fentetec.Queuer;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.tape.FileObjectQueue;

import java.io.File;
import java.io.IOException;

import fentetec.Assets.GsonConverter;
import fentetec.Event.STEvent;
import fentetec.Event.STEventDeserializer;
import fentetec.Event.STEventSerializer;
import fentetec.Utilities.Logger;

/**
 * @hide
 * Static class that communicates directly with the disk. Retrieves and stores STEvent objects in disk.
 * Uses tape library to get and store to file.
 * <p>
 * All methods are synchronized to prevent concurrent operations on the same disk file.
 */
public class STQueue {

    /**
     * This static state is set by init; every other method needs init to have run first.
     */
    private static FileObjectQueue<STEvent> queue;
    private static GsonConverter<STEvent> converter;
    private static Context context;
    private static String fileName;

    /**
     * Prepare a queue for the application with the application name. The queue is loaded from the disk if one exists.
     * If not, one is created.
     *
     * @param con The app <code>Context</code>
     * @param appName The app name. This name is added to the queue file name
     * @throws IOException Throws if queue file could not be created or loaded.
     */
    public static synchronized void init(Context con, String appName) throws IOException {
        // initialize converter interface with Gson library to write and read STEvents to/from file disk
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(STEvent.class, new STEventSerializer());
        // Gson keeps both registrations: writing uses STEventSerializer and reading uses
        // STEventDeserializer.
        gsonBuilder.registerTypeAdapter(STEvent.class, new STEventDeserializer());
        Gson gson = gsonBuilder.create();
        converter = new GsonConverter<STEvent>(gson, STEvent.class);

        context = con;

        // fetch or create queue
        fileName = "sailthruqueue_" + appName;
        // The file is stored in the app's internal files directory, and its path depends only on
        // appName.
        File queueFile = new File(context.getFilesDir() + File.separator + fileName);
        // An existing file is reopened, so events left from earlier runs are kept.
        queue = new FileObjectQueue<STEvent>(queueFile, converter);
    }

    /**
     * Return the size of the queue
     *
     * @return The size of the queue
     */
    public static synchronized int getSize() {
        return queue.size();
    }

    /**
     * Enqueue an STEvent to the queue stored in disk. Calls are made to Tape library to use on-disk queue persistence.
     *
     * @param event An STEvent to be enqueued to disk
     */
    public static synchronized void enqueue(STEvent event) {
        queue.add(event);
    }

    /**
     * Dequeue a STEvent from the queue stored in disk. Calls are made to Tape library to use on-disk queue persistence.
     *
     * @return An STEvent from the disk queue, or null if the queue is empty
     */
    public static synchronized STEvent dequeue() {
        // The event is peeked first and removed only after the read, so an element is never
        // removed unless it is also returned.
        STEvent event = queue.peek();
        // null means the queue is empty, and nothing is removed.
        if (event != null) {
            queue.remove();
        }
        return event;
    }

    /**
     * Returns <code>true</code> if queue is empty. False otherwise.
     *
     * @return True if queue is empty, false otherwise
     */
    public static synchronized boolean isEmpty() {
        if (queue.size() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Destroy the queue stored in disk and create a new empty one in its place.
     *
     * @throws java.io.IOException Throws if the new queue file could not be created
     */
    public static synchronized void destroy() throws IOException {
        // This is the same path as in init. If the delete fails, the existing queue object stays
        // in use; otherwise it is closed and replaced.
        File queueFile = new File(context.getFilesDir() + File.separator + fileName);
        if (queueFile.delete()) {
            queue.close();
            queue = new FileObjectQueue<STEvent>(queueFile, converter);
            Logger.w("Queue was destroyed.");
        } else {
            Logger.e("Unable to destroy queue.");
        }
    }

}
