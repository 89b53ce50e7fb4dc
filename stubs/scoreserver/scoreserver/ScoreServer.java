/*
 * A plain stand-in for the game's online score server, written from this client's calls
 * (unnamed.UnityAnalyticsClient, ScoreClient, ServerRequestQueue); it is not the real service.
 * HTTP on 127.0.0.1, everything held in memory. Start: java stubs/scoreserver/scoreserver/ScoreServer.java PORT [gameId=name ...]
 *
 * Request body (UnityAnalyticsClient.openPostStream): int 90001, UTF user, int device, int game, UTF info,
 * int 0, int seq, UTF command, then the command's fields. Answer (readResponse): long time, int 90001,
 * UTF command, int seq, then int code (> 0 ok, < 0 error) and the command's fields:
 *   addHighScore  (int score, UTF name, UTF playerId)  -> code = rank, UTF text
 *   getHighScore  (int rows, int maxRows, UTF playerId) -> code 1, then LevelIndex: UTF title, int total,
 *                 int first rank, int rank of playerId's best (0 = none), int count, count x (int rank, UTF name, int score, UTF playerId)
 *   LookupUserProp (UTF key) -> code 1 / -3 unknown, UTF value        SetUserProp (UTF key, UTF value) -> code 1
 *   RATEGAME (int rating [, UTF comment]) -> code = ratings held for the game
 *   REGISTERUSER (UTF name [, UTF data]) -> code 1 / -1 empty / -2 taken, UTF text; the name becomes the user's nickname
 *   M7RecommendGame () -> code 1, int n, n x UTF: the other games heard of, best rated first
 */
package scoreserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.*;

public class ScoreServer implements HttpHandler {
    private final List<Object[]> scores = new ArrayList<>();            // {score, name, playerId}, best first
    private final Map<String, Map<String, String>> props = new HashMap<>(); // user -> key -> value
    private final Map<Integer, String> games = new TreeMap<>();          // game id -> name
    private final Map<Integer, List<Integer>> ratings = new HashMap<>(); // game id -> ratings

    public static HttpServer start(int port, String... games) throws IOException {
        ScoreServer handler = new ScoreServer();
        for (String g : games) {
            handler.games.put(Integer.valueOf(g.substring(0, g.indexOf('='))), g.substring(g.indexOf('=') + 1));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", handler);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
        System.out.println("score server stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    public synchronized void handle(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int status = 200;
        try {
            DataInputStream in = new DataInputStream(ex.getRequestBody());
            DataOutputStream out = new DataOutputStream(buf);
            int magic = in.readInt();
            String user = in.readUTF();
            in.readInt();
            int game = in.readInt();
            String info = in.readUTF();
            in.readInt();
            int seq = in.readInt();
            String cmd = in.readUTF();
            if (!info.isEmpty() || !games.containsKey(game)) games.put(game, info.isEmpty() ? "game " + game : info);
            out.writeLong(System.currentTimeMillis());
            out.writeInt(magic);
            out.writeUTF(cmd);
            out.writeInt(seq);
            answer(cmd, user, game, in, out);
        } catch (IOException | RuntimeException e) {
            status = 400;
            buf.reset();
        }
        ex.sendResponseHeaders(status, buf.size() == 0 ? -1 : buf.size());
        ex.getResponseBody().write(buf.toByteArray());
        ex.close();
    }

    private void answer(String cmd, String user, int game, DataInputStream in, DataOutputStream out) throws IOException {
        Map<String, String> mine = props.computeIfAbsent(user, k -> new HashMap<>());
        if (cmd.equals("addHighScore")) {
            int score = in.readInt();
            String name = in.readUTF(), id = in.readUTF();
            if (name.isEmpty()) name = mine.getOrDefault("nickname", user);
            int rank = 0;
            while (rank < scores.size() && (Integer) scores.get(rank)[0] >= score) rank++;
            scores.add(rank, new Object[] {score, name, id});
            out.writeInt(rank + 1);
            out.writeUTF(name + " ranked " + (rank + 1) + " of " + scores.size() + " with " + score);
        } else if (cmd.equals("getHighScore")) {
            int rows = Math.max(0, Math.min(in.readInt(), in.readInt()));
            String id = in.readUTF();
            int own = 0;
            for (int i = scores.size() - 1; i >= 0; i--) if (!id.isEmpty() && id.equals(scores.get(i)[2])) own = i + 1;
            int count = Math.min(rows, scores.size());
            out.writeInt(1);
            out.writeUTF("High scores");
            out.writeInt(scores.size());
            out.writeInt(1);
            out.writeInt(own);
            out.writeInt(count);
            for (int i = 0; i < count; i++) {
                out.writeInt(i + 1);
                out.writeUTF((String) scores.get(i)[1]);
                out.writeInt((Integer) scores.get(i)[0]);
                out.writeUTF((String) scores.get(i)[2]);
            }
        } else if (cmd.equals("LookupUserProp")) {
            String value = mine.get(in.readUTF());
            out.writeInt(value == null ? -3 : 1);
            out.writeUTF(value == null ? "" : value);
        } else if (cmd.equals("SetUserProp")) {
            mine.put(in.readUTF(), in.readUTF());
            out.writeInt(1);
        } else if (cmd.equals("RATEGAME")) {
            List<Integer> list = ratings.computeIfAbsent(game, k -> new ArrayList<>());
            list.add(in.readInt());
            out.writeInt(list.size());
        } else if (cmd.equals("REGISTERUSER")) {
            String name = in.readUTF().trim();
            boolean taken = false;
            for (Map<String, String> p : props.values()) taken |= name.equalsIgnoreCase(p.get("nickname"));
            if (name.isEmpty() || taken) {
                out.writeInt(name.isEmpty() ? -1 : -2);
                out.writeUTF(name.isEmpty() ? "Please enter a name." : "The name " + name + " is already taken.");
            } else {
                mine.put("nickname", name);
                out.writeInt(1);
                out.writeUTF("Welcome, " + name + ".");
            }
        } else if (cmd.equals("M7RecommendGame")) {
            List<Integer> ids = new ArrayList<>(games.keySet());
            ids.remove(Integer.valueOf(game));
            ids.sort((a, b) -> Double.compare(average(b), average(a)));
            out.writeInt(1);
            out.writeInt(ids.size());
            for (Integer id : ids) {
                out.writeUTF(games.get(id) + (ratings.containsKey(id) ? String.format(Locale.ROOT, " (rated %.1f)", average(id)) : ""));
            }
        } else {
            out.writeInt(-9);
            out.writeUTF("unknown command " + cmd);
        }
    }

    private double average(int game) {
        List<Integer> list = ratings.getOrDefault(game, Collections.<Integer>emptyList());
        double sum = 0;
        for (int r : list) sum += r;
        return list.isEmpty() ? -1 : sum / list.size();
    }
}
