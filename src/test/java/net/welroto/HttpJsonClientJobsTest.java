/*
 * Tests HttpJsonClient's helpers against a JDK HttpServer on a loopback port: plain GET, GET with
 * a bearer token, form POST and download. startSource puts one handler on every path. /ask echoes
 * the raw request body inside a JSON object. /public, or any request carrying the header "Bearer
 * good", gets the album list. Anything else gets a 401 with an error body. tearDown stops the
 * server after each test.
 */
package net.welroto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/** Job 131: the gallery providers' JSON-over-HTTP helpers, against a local photo-source server. */
@RunWith(RobolectricTestRunner.class)
public class HttpJsonClientJobsTest {

    private HttpServer http;

    @After
    public void tearDown() {
        if (http != null) {
            http.stop(0);
        }
    }

    /** Albums for the right bearer token, 401 otherwise; /ask echoes the posted form. */
    private String startSource() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        // A backlog of 0 means the system default.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The request body is read in full before the answer is sent. For GETs it is empty.
            exchange.getRequestBody().transferTo(body);
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String answer;
            int code = 200;
            if (exchange.getRequestURI().getPath().equals("/ask")) {
                // JSONObject.quote escapes the echoed body, so "got" holds exactly the bytes the
                // client posted, decoded as UTF-8.
                answer = "{\"got\":" + JSONObject.quote(body.toString(StandardCharsets.UTF_8.name())) + "}";
            } else if ("Bearer good".equals(auth) || exchange.getRequestURI().getPath().equals("/public")) {
                answer = "{\"albums\":[{\"id\":\"a1\"}]}";
            } else {
                code = 401;
                answer = "{\"error\":\"unauthorized\"}";
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            // The length sent is the byte count and not the character count, because UTF-8 can use
            // several bytes for one character.
            exchange.sendResponseHeaders(code, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    @Test
    public void helpersReadJsonAndReportAuthFailures() throws Exception {
        String base = startSource();
        assertEquals("a1", HttpJsonClient.get(base + "/public").getJSONArray("albums").getJSONObject(0).getString("id"));
        assertEquals("a1", HttpJsonClient.get_clouddrive(base + "/albums", "good", null)
                .getJSONArray("albums").getJSONObject(0).getString("id"));

        HashMap<String, String> form = new HashMap<>();
        form.put("album", "a1");
        // The echoed body shows that ask puts an '&' before each pair, so a single pair goes out
        // as "&album=a1".
        assertEquals("&album=a1", HttpJsonClient.ask(base + "/ask", form).getString("got"));

        final int[] reported = new int[1];
        // With a wrong token the server answers 401. The callback receives that code, and
        // get_clouddrive still returns an object with result false and a message.
        JSONObject refused = HttpJsonClient.get_clouddrive(base + "/albums", "expired", (code, message) -> reported[0] = code);
        assertEquals(401, reported[0]);
        assertFalse(refused.getBoolean("result"));
        assertTrue(refused.has("message"));
        // For the same refused path, the plain get returns null rather than an error object.
        assertNull(HttpJsonClient.get(base + "/albums"));

        // A cloud drive file arrives whole.
        try (java.io.InputStream file = HttpJsonClient.download_clouddrive(base + "/albums", "good", null)) {
            // download_clouddrive hands back the raw response stream. The try block closes it, and
            // reading all of it must give the exact body the server sent.
            assertEquals("{\"albums\":[{\"id\":\"a1\"}]}", new String(file.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void askPostsAValueWithSpaceAmpersandAndEqualsWhole() throws Exception {
        HashMap<String, String> form = new HashMap<>();
        form.put("album", "Sun & Sea=1");
        // Form encoding turns the space into '+', '&' into %26 and '=' into %3D. "Sun & Sea=1"
        // therefore arrives as "Sun+%26+Sea%3D1", one value that does not split into extra fields.
        assertEquals("&album=Sun+%26+Sea%3D1", HttpJsonClient.ask(startSource() + "/ask", form).getString("got"));
    }
}
