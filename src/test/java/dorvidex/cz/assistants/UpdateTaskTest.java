/*
 * Runs UpdateTask against a JDK HttpServer on the loopback address and checks two outcomes: a
 * served APK is written to assistants.apk in external storage and opened with an ACTION_VIEW
 * intent of the APK type, while a request the server cannot answer starts no activity.
 */
package dorvidex.cz.assistants;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Update app: the APK comes from a server on this machine. */
public class UpdateTaskTest extends AppTest {

    @Test
    public void updateDownloadsTheApkAndStartsTheInstaller() throws Exception {
        final byte[] apk = "new version of the app".getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port, which the URL below reads back from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/assistants.apk", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The exact body length gives a fixed Content-Length, and closing the exchange
                // ends the response.
                exchange.sendResponseHeaders(200, apk.length);
                exchange.getResponseBody().write(apk);
                exchange.close();
            }
        });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            // get() blocks until the task's background work has returned, so the file is written
            // before it is read.
            new UpdateTask(app, url + "/assistants.apk").execute().get();
            idle();

            File file = new File(Environment.getExternalStorageDirectory(), "assistants.apk");
            assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
            Intent install = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals(Uri.fromFile(file), install.getData());
            assertEquals("application/vnd.android.package-archive", install.getType());

            // A failed download starts no installer on the file that an earlier one left
            new UpdateTask(app, url + "/missing.apk").execute().get();
            idle();
            // No context covers /missing.apk, so the server answers 404; getNextStartedActivity
            // already took the installer intent off the queue, so null means the second call
            // started nothing.
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            // The finally block frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
