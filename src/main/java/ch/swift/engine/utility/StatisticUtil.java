package ch.swift.engine.utility;

import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;

/**
 * Sends each answered question (its code and whether it was right) to the statistic server of
 * Config, one form POST per answer, in order, on one background thread. Nothing is sent while
 * Config's statistics are off, and nothing is stored: an answer that cannot be sent is dropped.
 */
public class StatisticUtil {

    private static final int TIMEOUT_MILLIS = 15000;

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "StatisticUtil");
            thread.setDaemon(true);
            thread.setPriority(Thread.MIN_PRIORITY);
            return thread;
        }
    });

    public StatisticUtil() {
    }

    public void pushQuestion(final String code, final boolean right) {
        final Config config = Config.getInstance();
        if (code == null || !config.isStatisticsEnabled() || config.getStatisticUrl() == null) {
            return;
        }
        final String url = config.getStatisticUrl();
        final String country = config.getCountry();
        try {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    send(url, code, right, country);
                }
            });
        } catch (RejectedExecutionException e) {
            // destroyed
        }
    }

    /**
     * Answers already pushed are still sent; later pushes are ignored.
     */
    public void destroy() {
        mExecutor.shutdown();
    }

    private static void send(String url, String code, boolean right, String country) {
        HttpURLConnection connection = null;
        try {
            String body = "code=" + URLEncoder.encode(code, "UTF-8")
                    + "&right=" + (right ? "1" : "0")
                    + "&country=" + URLEncoder.encode(country == null ? "" : country.toLowerCase(), "UTF-8");
            byte[] bytes = body.getBytes("UTF-8");
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            connection.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            int responseCode = connection.getResponseCode();
            if (Config.getInstance().getIsLogging()) {
                Log.d("STATISTIC", "pushQuestion " + code + " right=" + right + ": " + responseCode);
            }
        } catch (Exception e) {
            if (Config.getInstance().getIsLogging()) {
                Log.e("STATISTIC", "pushQuestion " + code + " not sent: " + e);
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
