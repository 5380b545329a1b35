package fentetec.Sender;

import fentetec.Utilities.Logger;

/**
 * @hide
 * Class responsible to control how many asynchronous HTTP requests are sent at the same time by {@link STSender}
 * class (which uses asynchronous http library).
 * <p>
 * Once the maximum is exceeded further requests are refused until resources are freed.
 */
public class AsyncRequestSemaphore {

    // counter for number of current asynchronous calls
    private static int requestCount = 0;

    // limit of allowed simultaneous asynchronous calls
    private static final int LIMIT = 10;

    /**
     * Returns <code>true</code> and counts a new request if the current number of requests is not greater than the
     * <code>LIMIT</code> constant. Otherwise returns <code>false</code>.
     *
     * @return <code>true</code> if requests are allowed
     */
    public static synchronized boolean started() {
        // Requests are refused only above LIMIT, so up to 11 can be counted: at a count of 10 the
        // call still succeeds and the count becomes 11.
        if (requestCount > LIMIT) {
            Logger.i("Maximum number of asynchronous HTTP requests reached. " +
                    "Waiting for resources to be freed.");
            return false;
        }
        // Each true result must be paired with exactly one ended().
        requestCount++;
        return true;
    }

    /**
     * Signals the method caller that one call has finished and its resources can be reclaimed.
     */
    public static synchronized void ended() {
        requestCount--;
        // Extra ended() calls are logged, and the count is held at zero.
        if (requestCount < 0) {
            requestCount = 0;
            Logger.e("Error in resource allocation of asynchronous HTTP requests. " +
                    "More requests were ended than started.");
        }
    }
}
