// Stand-in for the app's score server (Config.getScoreServerUrlAdd; the real one can't be had):
// a small HTTP server on 127.0.0.1 only, started by the tests (or a run) through start(clock). It
// keeps in memory each score form posted to <url>add (application/x-www-form-urlencoded; fields
// highscore[token], [player], [score], [udid], [email], [country], [appid]) with the time it
// arrived, and answers GET <url>RankOfPlayer?country=&appid=&code=&email=&rows= with the player's
// ranks as XML, <rank><person scope="d" rank="2"/>...</rank>: one person per scope in which the
// player (code = the posted udid) has a score, d since local midnight, w since the start of the
// week, m since the 1st of the month, y since 1 January (times from the clock it was started
// with). A rank is 1 + the number of other players of the same country and app id whose best
// score in that scope is higher. Other content types get 415, other paths 404.
package ch.swift.engine.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.time.temporal.WeekFields;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ScoreServer {

    private static final String[] SCOPES = {"d", "w", "m", "y"};

    private final HttpServer mServer;
    private final Clock mClock;
    /** The kept forms, each with the arrival time under "time". Guarded by itself. */
    private final List<Map<String, String>> mScores = new ArrayList<>();

    private ScoreServer(Clock clock) throws IOException {
        mClock = clock;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
    }

    /** Starts a server on a free loopback port. */
    public static ScoreServer start(Clock clock) throws IOException {
        ScoreServer server = new ScoreServer(clock);
        server.mServer.start();
        return server;
    }

    /** The prefix for Config.setScoreServerUrlAdd, ending in '/'. */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The forms kept so far, in arrival order. */
    public List<Map<String, String>> scores() {
        synchronized (mScores) {
            return new ArrayList<>(mScores);
        }
    }

    /** Keeps a score form as if it had arrived at the given time (millis). */
    public void keep(Map<String, String> form, long time) {
        Map<String, String> score = new HashMap<>(form);
        score.put("time", String.valueOf(time));
        synchronized (mScores) {
            mScores.add(score);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.endsWith("/add") && "POST".equals(exchange.getRequestMethod())) {
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                String mediaType = type == null ? "" : type.split(";")[0].trim();
                if (!mediaType.equalsIgnoreCase("application/x-www-form-urlencoded")) {
                    answer(exchange, 415, "text/plain", "unsupported content type: " + type);
                    return;
                }
                keep(parse(read(exchange.getRequestBody())), mClock.millis());
                answer(exchange, 200, "text/plain", "OK");
            } else if (path.endsWith("/RankOfPlayer") && "GET".equals(exchange.getRequestMethod())) {
                answer(exchange, 200, "text/xml", ranks(parse(exchange.getRequestURI().getRawQuery())));
            } else {
                answer(exchange, 404, "text/plain", "not found");
            }
        } finally {
            exchange.close();
        }
    }

    private String ranks(Map<String, String> query) {
        ZonedDateTime today = ZonedDateTime.now(mClock).truncatedTo(ChronoUnit.DAYS);
        long[] since = {
                today.toInstant().toEpochMilli(),
                today.with(WeekFields.of(Locale.getDefault()).dayOfWeek(), 1).toInstant().toEpochMilli(),
                today.withDayOfMonth(1).toInstant().toEpochMilli(),
                today.withDayOfYear(1).toInstant().toEpochMilli()};
        List<Map<String, String>> scores = scores();
        StringBuilder xml = new StringBuilder("<rank>");
        for (int i = 0; i < SCOPES.length; i++) {
            Map<String, Double> best = new HashMap<>();
            for (Map<String, String> score : scores) {
                if (Long.parseLong(score.get("time")) >= since[i]
                        && same(score.get("highscore[country]"), query.get("country"))
                        && same(score.get("highscore[appid]"), query.get("appid"))) {
                    double points = Double.parseDouble(score.get("highscore[score]"));
                    best.merge(score.get("highscore[udid]"), points, Math::max);
                }
            }
            Double mine = best.get(query.get("code"));
            if (mine == null) {
                continue;
            }
            int rank = 1;
            for (double other : best.values()) {
                if (other > mine) {
                    rank++;
                }
            }
            xml.append("<person scope=\"").append(SCOPES[i]).append("\" rank=\"").append(rank).append("\"/>");
        }
        return xml.append("</rank>").toString();
    }

    private static boolean same(String a, String b) {
        return a != null && a.equalsIgnoreCase(b);
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return fields;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return fields;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
