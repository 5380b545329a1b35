package fentetec.Sender;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

import fentetec.Event.STEvent;
import fentetec.Utilities.Logger;
import fentetec.Utilities.NetworkManager;
import fentetec.Utilities.RequestBuilder;

/**
 * Static class that deploys HTTP requests to send data to the servers.
 * STSender uses the asynchronous client available at loopj library.
 * <p>
 * All methods are synchronized to prevent concurrent operations on the same internal data.
 */
public class STSender {

    // queue containing STEvent objects waiting to be sent (contains only what is not in disk)
    private static Queue<STEvent> events = new ConcurrentLinkedQueue<STEvent>(); // thread safe

    // list that keeps track of possibly corrupt STEvents
    private static List<STEvent> possibleCorruptEvents = new ArrayList<STEvent>();

    // client used to send requests to server API
    private static AsyncHttpClient client = new AsyncHttpClient();

    // true if the device is considered capable of sending requests to server
    private static boolean isNetworkActive = true;

    /**
     * trackUrl stays empty until setBaseUrl is called.
     */
    private static final String BASE_TRACK_URL = "/horizon/apptrack";
    private static String trackUrl = "";

    // app registration URL, changed with setRegisterUrl
    private static String registerUrl = "https://api.register.example";

    // how many failed attempts to send an event can be made before deleting it
    private static final int ATTEMPT_LIMIT = 5;

    public static synchronized void setBaseUrl(String baseUrl) {
        trackUrl = "https://" + baseUrl + BASE_TRACK_URL;
    }

    /**
     * Set the URL that app registration requests are sent to.
     *
     * @param url The full registration URL, such as <code>https://localhost:8443/</code>.
     */
    public static synchronized void setRegisterUrl(String url) {
        registerUrl = url;
    }

    /**
     * Returns <code>true</code> if STSender has any events to send to the server.
     * Returns <code>false</code>  otherwise.
     *
     * @return <code>true</code> if there are events waiting to be sent
     */
    public static synchronized boolean hasEvents() {
        if (!events.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Use this method to change the status of STSender. This method can be used to avoid making network requests.
     * By default the status is set to <code>true</code>.
     *
     * @param value <code>boolean</code> value indicating new status.
     */
    public static synchronized void setNetworkStatus(boolean value) {
        // Failure callbacks set this to false when NetworkManager reports no network. Only this
        // method sets it back to true.
        isNetworkActive = value;
    }

    /**
     * Send an HTTP request to specified <code>url</code>.
     * No request is sent if <code>setNetworkStatus</code> is <code>false</code>.
     * <P>
     * This method is meant for test purposes.
     *
     * @param url A <code>String</code> with the URL to send request to.
     */
    public static synchronized void testSend(String url) {
        if (isNetworkActive) {
            client.get(url, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, String response) {
                    super.onSuccess(statusCode, response);
                    // Only 200 counts as success; any other status is logged as a failure.
                    if (statusCode == 200) {
                        Logger.i("Successful request");
                    } else {
                        Logger.e("Request failed." + "\nHTTP STATUS: " + statusCode);
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    if (!NetworkManager.isNetworkAvailable()) {
                        // Sending is switched off only when the failure coincides with no network;
                        // other failures leave it on.
                        isNetworkActive = false;
                        Logger.i("Unable to send request because network is not available.");
                    }
                    Logger.e("Unable to send request." + "\nERROR: " + error);
                }
            });
        }
    }

    /**
     * Send an app registration request for this app to the API.
     * No actual request is sent if <code>setNetworkStatus</code> is <code>false</code>.
     * <P>
     * On success the HID from the response is stored in {@link RequestBuilder}.
     *
     * @throws NoSuchAlgorithmException Throws if the registration parameters could not be hashed
     */
    public static synchronized void registerApp() throws NoSuchAlgorithmException {
        if (isNetworkActive) {
            RequestParams params = RequestBuilder.buildAppRegistrationRequest();
            client.get(registerUrl, params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, String response) {
                    super.onSuccess(statusCode, response);
                    if (statusCode == 200) {
                        try {
                            JSONObject parsedJSON = new JSONObject(response);
                            // "hid" must be a JSON object, and its JSON text is what gets stored.
                            // Any other value throws JSONException, which is logged.
                            String hid = parsedJSON.getJSONObject("hid").toString();
                            RequestBuilder.setHID(hid);
                            Logger.i("Successfully registered app.");
                        } catch (JSONException e) {
                            Logger.e("Unable to parse response.");
                        }
                    } else {
                        Logger.e("Request failed." + "\nHTTP STATUS: " + statusCode);
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    if (!NetworkManager.isNetworkAvailable()) {
                        isNetworkActive = false;
                        Logger.i("Unable to send request because network is not available.");
                    }
                    Logger.e("Unable to send request." + "\nERROR: " + error);
                }
            });
        }
    }

    /**
     * Add a list of STEvents to the STSender queue to be processed.
     *
     * @param queue Queue of {@link STEvent} objects to be added to STSender queue to be processed.
     */
    public static synchronized void addEvents(Queue<STEvent> queue) {
        // This drains the given queue, which is empty afterwards. Events moved here exist only in
        // memory, no longer on disk.
        while (!queue.isEmpty()) {
            events.add(queue.poll());
        }
    }

    /**
     * Process STSender event queue and send each event to the servers.
     * A limit exists to limit asynchronous requests at the same time using AsyncRequestSemaphore.
     *
     * Processing of the queue stops when:
     * 1. the STSender queue is empty
     * 2. or network is marked as not active
     * 3. or there is no HID yet, or the request limit is reached; the event is then put back
     */
    public static synchronized void sendEvents() {

        // send all events unless network status is set to false
        while (!events.isEmpty() && isNetworkActive) {

            // remove from queue any event that has expired
            while (!events.isEmpty() && events.peek().isExpired()) {
                // Expired events are dropped without being sent.
                events.remove();
                Logger.w("Ignoring expired event.");
            }

            // stop if only expired events were left
            if (events.isEmpty()) {
                return;
            }

            final STEvent event = events.poll();

            // fetch params required to send this event
            final RequestParams params = RequestBuilder.buildAppTrackRequest(event);
            // Without an HID, the event is put back and sending stops until a later call.
            if (params == null) {
                Logger.w("Attempted to send event without HID. Cancelled sending.");
                events.add(event);
                return;
            }

            // only send if limit of asynchronous requests has not been reached
            if (AsyncRequestSemaphore.started()) {
                // The callbacks run asynchronously. They use the captured event and may add it
                // back to events.
                client.get(trackUrl, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String response) {
                        super.onSuccess(statusCode, response);
                        if (statusCode == 200) {
                            Logger.i("Successfully sent event.");
                        } else {
                            // Each non-200 reply records one more copy of the event, matched by
                            // equals, and requeues it. With ATTEMPT_LIMIT at 5, replies 1 to 5
                            // requeue and the sixth drops the event.
                            if (Collections.frequency(possibleCorruptEvents, event) < ATTEMPT_LIMIT) {
                                possibleCorruptEvents.add(event);
                                events.add(event);
                            } else {
                                // Every recorded copy is cleared so the list does not keep entries
                                // for dropped events.
                                possibleCorruptEvents.removeAll(Collections.singleton(event));
                                Logger.w("Encountered problems sending STEvent. " +
                                        "It may be corrupt.");
                            }
                            Logger.e("Request failed." + "\nHTTP STATUS: " + statusCode +
                                    "\nRESPONSE: " + response);
                        }

                        // notify AsyncRequestSemaphore that request has ended
                        AsyncRequestSemaphore.ended();
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        if (!NetworkManager.isNetworkAvailable()) {
                            // Later sendEvents calls then send nothing until
                            // setNetworkStatus(true) is called.
                            isNetworkActive = false;
                            Logger.i("Unable to send request because network is not available.");
                        }
                        // Transport failures requeue the event without counting toward
                        // ATTEMPT_LIMIT.
                        events.add(event);
                        Logger.e("Unable to send request." + "\nERROR: " + error);

                        // notify AsyncRequestSemaphore that request has ended
                        AsyncRequestSemaphore.ended();
                    }
                });

            } else {
                // At the limit, the event is put back and sending stops until a later call.
                events.add(event);
                return;
            }

        }
    }
}
