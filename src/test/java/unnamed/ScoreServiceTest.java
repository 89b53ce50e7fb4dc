/*
 * Sends each ServerRequestQueue request over HTTP to a local ScoreServer and checks which
 * ServerCallback method answers and with what. A dynamic proxy records each callback into a
 * blocking queue, and next waits on that queue in delivery order. Before each test the
 * MicroEmulator bridge is replaced by a proxy that answers getAppProperty from jad, which open
 * fills with the server address and the game id. Requests are enqueued together and answered in
 * order, and the assertions rely on that order.
 */
package unnamed;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.*;
import java.util.concurrent.*;
import javax.microedition.midlet.MIDlet;
import org.junit.*;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import scoreserver.ScoreServer;

/** Each request through ServerRequestQueue -> ScoreClient/UnityAnalyticsClient -> HTTP -> the score-server stand-in. */
public class ScoreServiceTest {
    final Properties jad = new Properties();
    final BlockingQueue<Object[]> calls = new LinkedBlockingQueue<>();   // {callback name, first argument, second argument}
    final ServerCallback cb = (ServerCallback) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ServerCallback.class},
            (p, m, a) -> {
                // Null or single-argument calls leave the missing slots null, so every entry has
                // three elements.
                calls.add(new Object[] {m.getName(), a == null ? null : a[0], a == null || a.length < 2 ? null : a[1]});
                return null;
            });
    HttpServer server;
    ServerRequestQueue queue;

    @Before public void start() throws Exception {
        // MIDlet.getAppProperty asks MicroEmulator's bridge: answer it from jad
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
                new Class<?>[] {MicroEmulator.class}, (p, m, a) -> m.getName().equals("getAppProperty") ? jad.getProperty((String) a[0]) : null));
        // Port 0 lets the system pick a free port, and the id=name strings give the other games
        // that the recommendations list.
        server = ScoreServer.start(0, "1=Pool", "2=Darts");
        queue = open(server.getAddress().getPort(), 2008, "WSC2008");
    }

    @After public void stop() {
        queue.stop();
        // The server is null when a test has already stopped it.
        if (server != null) server.stop(0);
    }

    ServerRequestQueue open(int port, int gameId, String game) {
        // Stops the earlier queue, so only one queue runs when a test switches game id.
        if (queue != null) queue.stop();
        jad.setProperty("UNITYENTRYPOINT", "http://127.0.0.1:" + port + "/");
        jad.setProperty("UNITYUSERID", "user-1");
        jad.setProperty("UNITYDEVICEID", "42");
        jad.setProperty("UNITYGAMEID", String.valueOf(gameId));
        // The MIDlet's lifecycle methods are empty; its getAppProperty goes through the bridge set
        // in start and so reads the values set above.
        return queue = new ServerRequestQueue(new MIDlet() {
            protected void startApp() {}
            protected void pauseApp() {}
            protected void destroyApp(boolean unconditional) {}
        }, game);
    }

    /** The next callback: asserts its name, returns its arguments. */
    Object[] next(String expected) throws InterruptedException {
        // Waits at most ten seconds, so a lost callback fails with the expected name instead of
        // hanging.
        Object[] call = calls.poll(10, TimeUnit.SECONDS);
        assertNotNull("no callback, expected " + expected, call);
        assertEquals(expected, call[0]);
        return call;
    }

    @Test public void submitRecordAnswersRank() throws Exception {
        queue.enqueueSubmitRecord(300, "ann", "p1", cb);
        queue.enqueueSubmitRecord(400, "cy", "p3", cb);
        // Ranks count only the scores stored so far: 300 is 1 of 1, and 400 beats it to be 1 of 2.
        assertEquals("ann ranked 1 of 1 with 300", next("onSubmitted")[1]);
        assertEquals("cy ranked 1 of 2 with 400", next("onSubmitted")[1]);
    }

    @Test public void fetchedTableHoldsSubmittedScoreAtItsRank() throws Exception {
        queue.enqueueSubmitRecord(300, "ann", "p1", cb);
        queue.enqueueSubmitRecord(500, "bob", "p2", cb);
        queue.enqueueSubmitRecord(400, "cy", "p3", cb);
        queue.enqueueFetchScores("p3", 10, cb);
        next("onSubmitted");
        next("onSubmitted");
        // 400 lies between 500 and 300, so it is second of three; the table comes highest first
        // with ids 1 to 3.
        assertTrue(((String) next("onSubmitted")[1]).startsWith("cy ranked 2 of 3"));
        LevelIndex table = (LevelIndex) next("onScoresLoaded")[1];
        assertEquals(3, table.count);
        assertEquals(2, table.playerRank);   // p3's rank
        assertEquals(Arrays.asList("bob", "cy", "ann"), Arrays.asList(table.names));
        assertArrayEquals(new int[] {500, 400, 300}, table.values);
        assertArrayEquals(new int[] {1, 2, 3}, table.ids);
    }

    @Test public void registeredNameIsReadBackAsNickname() throws Exception {
        queue.enqueueFetchNickname(cb);
        queue.enqueueRegister("Ronnie", null, cb);
        queue.enqueueFetchNickname(cb);
        // Error codes are seen here in the second slot: -3 with no name registered, -2 for a taken
        // name and -1 for an empty one.
        assertEquals(-3, next("onNicknameFailed")[1]);   // nothing registered yet
        assertEquals("Ronnie", next("onRegistered")[1]);
        assertEquals("Ronnie", next("onNicknameLoaded")[1]);
    }

    @Test public void takenOrEmptyNameIsRefusedWithErrorCode() throws Exception {
        queue.enqueueRegister("Ronnie", "pw", cb);
        queue.enqueueRegister("Ronnie", "pw", cb);
        queue.enqueueRegister("", null, cb);
        // A success carries the name first and a greeting second, while a failure carries the
        // message first and the code second.
        assertEquals("Welcome, Ronnie.", next("onRegistered")[2]);
        assertArrayEquals(new Object[] {"onRegisterFailed", "The name Ronnie is already taken.", -2}, next("onRegisterFailed"));
        assertEquals(-1, next("onRegisterFailed")[2]);
    }

    @Test public void recommendationsListOtherGames() throws Exception {
        queue.enqueueRecommendations(cb);
        assertEquals(Arrays.asList("Pool", "Darts"), next("onRecommendations")[1]);
    }

    @Test public void ratingIsKept() throws Exception {
        queue.enqueueRateGame(4, "fine", cb);
        queue.enqueueRateGame(5, null, cb);
        assertEquals(4, next("onGameRated")[1]);
        assertEquals(5, next("onGameRated")[1]);
        // Asked as game 1, the server lists this game with the mean of the ratings 4 and 5, which
        // is 4.5.
        open(server.getAddress().getPort(), 1, "Pool").enqueueRecommendations(cb);   // asked by another game
        assertEquals(Arrays.asList("WSC2008 (rated 4.5)", "Darts"), next("onRecommendations")[1]);
    }

    @Test public void everyRequestFailsWithoutServer() throws Exception {
        int port;
        // A socket is opened on port 0 only to learn a free port and is closed at once.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        server.stop(0);
        server = null;
        open(port, 2008, "WSC2008");
        queue.enqueueSubmitRecord(300, "ann", "p1", cb);
        queue.enqueueFetchScores("p1", 10, cb);
        queue.enqueueFetchNickname(cb);
        queue.enqueueRateGame(4, null, cb);
        queue.enqueueRegister("Ronnie", null, cb);
        queue.enqueueRecommendations(cb);
        // Each kind of request must report its own failure callback, in the order it was enqueued.
        for (String failed : new String[] {"onSubmitFailed", "onScoresFailed", "onNicknameFailed", "onRateFailed", "onRegisterFailed",
                "onRecommendationsFailed"}) {
            next(failed);
        }
    }
}
