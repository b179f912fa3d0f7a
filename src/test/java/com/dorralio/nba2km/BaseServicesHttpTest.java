/*
 * Runs StaticLibLoader's engine-facing HTTP calls against an HttpServer on a free loopback port.
 * Each context serves one reply shape: ranged partial content, an echo, a size probe, a whole
 * body, a 404, and a handler that throws. The reply helper records each request's method and
 * headers into seen, keyed by path, so tests can check what the client really sent. Requests run
 * off the main thread, so tests wait with BaseServicesTest.awaitCall and read one request id's
 * engine calls through callsFor.
 */
package com.dorralio.nba2km;

import static com.dorralio.nba2km.BaseServicesTest.awaitCall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Base services over HTTP (jobs J1-J3 of gaps/02), against a server of the test's own on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class BaseServicesHttpTest {
    /**
     * Created fresh before every test and stopped after it, so each test gets its own port and an
     * empty seen map.
     */
    private HttpServer server;
    private int port;
    /** What the server saw, by "path header" (e.g. "/echo Accept"). */
    private final Map<String, String> seen = new ConcurrentHashMap<>();

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port, which is read back after start.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/a/", exchange -> reply(exchange, 206, "hello".getBytes(), "Content-Type", "application/octet-stream"));
        server.createContext("/echo", exchange -> reply(exchange, 200, exchange.getRequestBody().readAllBytes(), "Content-Type", "text/plain"));
        // The Content-Range total of 52428800 is the size GetCloudFileSize must report, though the
        // body is one byte.
        server.createContext("/size", exchange -> reply(exchange, 206, new byte[1], "Content-Range", "bytes 0-0/52428800"));
        // Ignores ranges and answers a plain 200 with 5 bytes, so a size probe has only the body
        // length to go on.
        server.createContext("/whole", exchange -> reply(exchange, 200, "hello".getBytes(), "X-Ignored", "Range"));
        server.createContext("/missing", exchange -> reply(exchange, 404, new byte[0], "X-Missing", "1"));
        // An exception in the handler closes the exchange with no response, which the client sees
        // as a failed request.
        server.createContext("/drop", exchange -> {
            throw new IllegalStateException("connection dropped");
        });
        server.start();
        port = server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * HttpServer normalises header names to a leading capital with the rest lower case, which is
     * why tests look up keys such as "X-a" and "User-agent".
     */
    private void reply(HttpExchange exchange, int code, byte[] body, String header, String value) throws IOException {
        String path = exchange.getRequestURI().getPath();
        seen.put(path + " method", exchange.getRequestMethod());
        exchange.getRequestHeaders().forEach((name, values) -> seen.put(path + " " + name, values.get(0)));
        exchange.getResponseHeaders().add(header, value);
        // A length of -1 means no body; 0 would ask for a chunked body, so an empty reply must use
        // -1.
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /**
     * Binds a socket and closes it at once, leaving a loopback port where connections are refused.
     */
    private static int closedPort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    /**
     * Matches "(ptr, " so that id 1 picks no calls of ids 10 or 11.
     */
    private static List<String> callsFor(long ptr) {
        return TestApp.engineCalls().stream().filter(call -> call.contains("(" + ptr + ", ")).toList();
    }

    // J1
    @Test
    public void downloadToFile() throws Exception {
        StaticLibLoader activity = TestApp.launch();

        // The percent-encoded path is saved as "pack 1.bin". The Range line is forwarded as a
        // header, and the X-Dropped line must not reach the server.
        activity.getHTTPContent(7, "127.0.0.1", "a/pack%201.bin", port, false, "Range: bytes=0-4\nX-Dropped: 1\n", "GET", 0);
        awaitCall("deliverHTTPResults(7, null, 206");

        File saved = new File(activity.getFilesDir(), "pack 1.bin");
        assertEquals("hello", new String(Files.readAllBytes(saved.toPath())));
        assertEquals("bytes=0-4", seen.get("/a/pack 1.bin Range"));
        assertFalse(seen.containsKey("/a/pack 1.bin X-dropped"));
        List<String> calls = callsFor(7);
        // The four calls come in order: the task is registered, a result with 199 carrying the
        // saved path, the registration is cleared, and the final 206 result whose path is null.
        assertEquals(4, calls.size());
        assertTrue(calls.get(0).startsWith("setHTTPProcessInstance(7, com.dorralio.nba2km.CDAndroidJavaUtils$ProcessHTTPGetTask@"));
        assertTrue(calls.get(1), calls.get(1).startsWith("deliverHTTPResults(7, null, 199, \"Partial Content\", \""));
        assertTrue(calls.get(1), calls.get(1).endsWith("\"application/octet-stream\", \"" + saved.getAbsolutePath() + "\")"));
        assertEquals("setHTTPProcessInstance(7, null)", calls.get(2));
        assertTrue(calls.get(3), calls.get(3).endsWith("\"application/octet-stream\", null)"));

        // A reply without a content type still delivers the saved file's path.
        activity.getHTTPContent(8, "127.0.0.1", "whole", port, false, "", "GET", 0);
        awaitCall("deliverHTTPResults(8, null, 200");
        assertTrue(callsFor(8).toString(), callsFor(8).get(1).endsWith(", null, \"" + new File(activity.getFilesDir(), "whole").getAbsolutePath() + "\")"));
    }

    @Test
    public void downloadFailures() throws Exception {
        StaticLibLoader activity = TestApp.launch();

        // A negative port fails at once: the result is already recorded when getHTTPContent
        // returns, and no task is ever registered.
        activity.getHTTPContent(1, "127.0.0.1", "x.bin", -5, false, "", "GET", 0);
        assertEquals(List.of("deliverHTTPResults(1, null, 1097, null, \"\", null, null)"), callsFor(1));

        activity.getHTTPContent(2, "127.0.0.1", "x.bin", closedPort(), false, "", "GET", 0);
        // A refused connection, a dropped exchange and a 404 each end with a code of their own. A
        // 404 leaves no file behind.
        assertTrue(awaitCall("deliverHTTPResults(2, null, ").startsWith("deliverHTTPResults(2, null, 1016, "));

        activity.getHTTPContent(3, "127.0.0.1", "drop", port, false, "", "GET", 0);
        assertTrue(awaitCall("deliverHTTPResults(3, null, ").startsWith("deliverHTTPResults(3, null, 1001, "));

        activity.getHTTPContent(4, "127.0.0.1", "missing", port, false, "", "GET", 0);
        assertTrue(awaitCall("deliverHTTPResults(4, null, ").startsWith("deliverHTTPResults(4, null, 1000, "));
        assertFalse(new File(activity.getFilesDir(), "missing").exists());
    }

    @Test
    public void cancelledTaskNeverRuns() throws Exception {
        StaticLibLoader activity = TestApp.launch();

        // Cancelling before execute must keep the task from reaching the server or the engine.
        CDAndroidJavaUtils.ProcessHTTPGetTask task = activity.new ProcessHTTPGetTask(activity, 5, false);
        activity.cancelHTTPProcess(task, false);
        assertTrue(task.isCancelled());
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        task.execute(activity.new HTTPParameters(new URL("http://127.0.0.1:" + port + "/a/c.bin"), "", "GET", 0));
        // Waits for the task's own thread ("Thread-<n>") to end.
        for (Thread t : Thread.getAllStackTraces().keySet()) if (!before.contains(t) && t.getName().startsWith("Thread-")) t.join();
        // The join above ends the task's thread; idling then flushes anything it posted to the
        // main thread, so the empty checks are meaningful.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), callsFor(5));
        assertFalse(seen.containsKey("/a/c.bin method"));
    }

    // J2
    @Test
    public void requestWithBody() throws Exception {
        StaticLibLoader activity = TestApp.launch();

        // The empty method defaults to POST, flag 8 yields Accept application/json, and the echoed
        // body comes back as [104, 105], the bytes of "hi". The client also sends the GameClient
        // user agent.
        activity.postHTTPContent(9, "127.0.0.1", "echo", port, false, "hi".getBytes(), "X-A: 1\n", "", 8);
        String result = awaitCall("deliverHTTPResults(9, ");
        assertTrue(result, result.startsWith("deliverHTTPResults(9, [104, 105], 200, \"OK\", \""));
        assertTrue(result, result.endsWith("\"text/plain\", null)"));
        assertEquals("POST", seen.get("/echo method"));
        assertEquals("application/json", seen.get("/echo Accept"));
        assertEquals("1", seen.get("/echo X-a"));
        assertEquals("GameClient", seen.get("/echo User-agent"));

        activity.postHTTPContent(10, "127.0.0.1", "/echo", port, false, "yo".getBytes(), "", "PUT", 64 | 128);
        awaitCall("deliverHTTPResults(10, ");
        assertEquals("PUT", seen.get("/echo method"));
        assertEquals("text/*", seen.get("/echo Accept"));

        // A negative port fails before any request, and the body and header text given are echoed
        // back unchanged.
        activity.postHTTPContent(11, "127.0.0.1", "echo", -5, false, "hi".getBytes(), "X-A: 1\n", "", 8);
        assertEquals(List.of("deliverHTTPResults(11, [104, 105], 1099, null, \"X-A: 1\n\", null, null)"), callsFor(11));
    }

    // J3
    @Test
    public void remoteFileSize() throws Exception {
        StaticLibLoader activity = TestApp.launch();
        String base = "http://127.0.0.1:" + port;

        // The probe sends Range bytes=0-0 and reads the total from Content-Range. Without one, it
        // uses a full body's length (5). A 404 or a refused connection gives 0.
        assertEquals(52428800, activity.GetCloudFileSize(base + "/size"));
        assertEquals("bytes=0-0", seen.get("/size Range"));
        assertEquals(5, activity.GetCloudFileSize(base + "/whole"));
        assertEquals(0, activity.GetCloudFileSize(base + "/missing"));
        assertEquals(0, activity.GetCloudFileSize("http://127.0.0.1:" + closedPort() + "/size"));
    }
}
