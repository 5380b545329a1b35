package fentetec;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the stand-in API server (stubs/ApiServer.java) in its own process and keeps the lines it prints.
 */
class StandIn {

    final int port;
    private final Process process;
    private final List<String> lines = new CopyOnWriteArrayList<String>();

    /**
     * @param port The port to listen on, 0 for a free one.
     */
    StandIn(int port) throws IOException {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        process = new ProcessBuilder(java, "stubs/ApiServer.java", String.valueOf(port))
                .redirectErrorStream(true).start();
        final BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line = reader.readLine();
        while (line != null && !line.startsWith("listening on ")) {
            line = reader.readLine();
        }
        if (line == null) {
            throw new IOException("the stand-in API server did not start");
        }
        this.port = Integer.parseInt(line.substring(line.lastIndexOf(':') + 1));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (String next = reader.readLine(); next != null; next = reader.readLine()) {
                        lines.add(next);
                    }
                } catch (IOException e) {
                    // the process ended
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Waits up to the given time for a printed line that holds the text, running the main looper meanwhile as an
     * app's main thread would.
     *
     * @return The line, or null if none was printed in time.
     */
    String await(String text, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            for (String line : lines) {
                if (line.contains(text)) {
                    return line;
                }
            }
            idle(100);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /**
     * Runs the main looper, as an app's main thread would, then waits the given time.
     */
    static void idle(long millis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(millis);
    }

    void stop() throws InterruptedException {
        process.destroy();
        process.waitFor();
    }
}
