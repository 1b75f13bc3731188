/*
 * Computes a numeric score for a finished test and sends it to the Google Play Games leaderboard
 * and, when enabled in Config, to a separate score server as a form-encoded POST carrying an MD5
 * token. It also fetches the player's day, week, month and year ranks from that server through a
 * Volley queue, parses the XML into Rank objects and hands each one to a HighscoreFeedback on the
 * UI thread. Test and question results are checked against fixed thresholds to unlock Play Games
 * achievements. Each unlock is logged to analytics, and the first time an id is seen a custom
 * toast is shown. Score uploads and test checks run on new background threads; the Volley queue
 * made in the constructor should be released through onDestroy.
 */
package ch.swift.engine.activity.game;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ch.swift.engine.model.DatabaseHelper;
import ch.swift.engine.model.Reply;
import ch.swift.engine.model.Test;
import ch.swift.engine.model.highscore.Rank;
import ch.swift.engine.provider.SoundProvider;
import ch.swift.engine.utility.AnalyticsWrapper;
import ch.swift.engine.utility.Config;
import ch.swift.engine.utility.Props;
import ch.swift.engine.utility.settings.Settings;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.nastylion.itheorie.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * 
 * Implements all the social media / Google related tasks. For example all game
 * tasks such as upload score, unlock achievements is handled in this class
 * 
 */
public class GameUploader {

    /**
     * The three weights add up to 1000, the best score for a 50-question test answered perfectly
     * in no time: 100 for length, 200 for speed, 700 for correctness.
     */
    private static final double WEIGHT_LENGTH = 100;
    private static final double WEIGHT_TIME = 200;
    private static final double WEIGHT_PERCENT = 700;

    /**
     * Question count that earns the full length weight; a 25-question test gets half of it, so
     * length is 50.
     */
    private static final int NORMAL_LENGTH = 50;
    /**
     * Seconds limit for the speed freak achievement; the test's seconds must be at or below it.
     */
    private static final int TEST_TIME_SPEED = 600;
    private static final double TEST_PASSED_PERCENTAGE = 0.95;
    /**
     * Correct ratio below which a test earns no correctness points; ratios from here to 1.0 are
     * rescaled onto 0..1.
     */
    private static final double CUTOFF_PERCENT = 0.50;
    /**
     * Number of most recent tests in a row with every reply correct that the flawless race
     * achievement requires.
     */
    private static final int TEST_CORRECT_FLAWLESS_RACE = 3;
    /**
     * Exact streak of passed tests, counted back from the end of the chart list, that unlocks the
     * expert achievement.
     */
    private static int TEST_PASSED_EXPERT = 5;
    /**
     * Minimum streak of passed tests for ready for exam; also the window size for the green light
     * and flawless race checks.
     */
    private static int TEST_PASSED_READY = 3;
    /**
     * Exact lengths of a run of correct replies in one test that unlock the 5, 10 and 25 in a row
     * achievements.
     */
    private static final int QUESTION_ROW_5 = 5;
    private static final int QUESTION_ROW_10 = 10;
    private static final int QUESTION_ROW_25 = 25;
    /**
     * Totals of correct answers stored in the database that unlock the learner and expert
     * achievements, matched exactly.
     */
    private static final int QUESTION_CORRECT_50 = 50;
    private static final int QUESTION_CORRECT_250 = 250;
    private final Activity mContext;
    private final GoogleApiClient mClientAPI;
    /**
     * Stays null if Volley fails to create the queue; loadHighscore checks for that and drops the
     * request.
     */
    private RequestQueue mRequestQueue;

    /**
     * 
     * Instantiates a new game uploader, it's necessary to provide the activity
     * context and the GoogleAPI active instance in order to do all the social
     * media / Google related tasks
     * 
     * @param context
     *        the context
     * @param client
     *        the client
     */
    public GameUploader(Activity context, GoogleApiClient client) {
        mContext = context;
        mClientAPI = client;
        try {
            // If this throws, the stack trace is printed and the uploader is still built, only
            // without a queue.
            mRequestQueue = Volley.newRequestQueue(context);
        } catch (Exception _e) {
            _e.printStackTrace();
        }
    }

    /** calculate the score using all results */
    public static long calculateScore(Test _test) {

        // Combines question count, time ratio and correct ratio, each weighted. Example: 50
        // questions, 300 of 600 seconds, 90% correct gives 100 + 100 + 560 = 760.
        double length = _test.getCount().intValue();
        length /= NORMAL_LENGTH; // normalize to 50 questions
        Integer seconds = _test.getSeconds();
        int secondsTotal = _test.getSecondsTotal();
        double percent = _test.getPercent();
        // add questions for Austria
        if (Config.getInstance().isCountry("at")) {
            if (!Config.getInstance().isTarget("boat")) {
                percent += (_test.getPercentSpecific() / 2.0);
            }
        }
        double time = seconds.intValue();
        // Ratio of time used to time allowed; both are converted to double first, so a zero
        // allowance with positive seconds gives infinity, which the cap below turns into 1.
        time /= secondsTotal;

        if (time > 1) {
            time = 1;
        }

        // Less time used earns more: using 25% of the allowed time gives 200 * 0.75 = 150.
        time = WEIGHT_TIME * (1 - time);
        length = WEIGHT_LENGTH * length;

        if (percent < CUTOFF_PERCENT) {
            percent = 0;
        } else {
            percent -= CUTOFF_PERCENT;
            // Example: 0.80 correct becomes (0.80 - 0.50) / 0.50 = 0.6, which the weight turns
            // into 420 points.
            percent = percent / CUTOFF_PERCENT; // from 0.5 .. 1.0 --> 0.0 -1.0
        }
        percent = WEIGHT_PERCENT * percent;
        // The sum is truncated toward zero, not rounded.
        long result = (long) (percent + time + length);
        return result;

    }

    /**
     * Post path:
     * 
     * @param urlString
     *        The server name including the path to execute.
     * @param urlParameters
     * @return The http Response
     */
    public static HttpResponse getInputStreamFromUrl(String urlString,
            String urlParameters) {
        try {

            // Performs a blocking POST of a form-encoded body. On Android this has to run off the
            // UI thread, which is why callers reach it from a background thread. Any exception is
            // printed and turned into a null return.
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(urlString);
            httppost.setHeader("Content-Type",
                    "application/x-www-form-urlencoded; charset=utf-8");
            StringEntity tmp = new StringEntity(urlParameters);
            httppost.setEntity(tmp);
            HttpResponse response = httpclient.execute(httppost);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Call this to prevent leaks
     * 
     */
    public void onDestroy() {
        try {
            // Stops the queue, cancels requests tagged with the activity and clears the cache; any
            // exception, including one from a queue that was never created, is only printed.
            mRequestQueue.stop();
            mRequestQueue.cancelAll(mContext);
            Cache cache = mRequestQueue.getCache();
            if (cache != null) {
                cache.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wrapper for the getString method
     * 
     * @param _rid
     */
    public String getString(int _rid) {
        return mContext.getResources().getString(_rid);
    }

    /**
     * 
     * Send a new high score to the google leaderboard and/or our online scoring
     * system
     * 
     * @param _score
     *        The new score
     */
    private void uploadHighscoreAsync(double _score, String _code) {
        // The Google submission always runs; the own server is only contacted when scoring is
        // enabled in Config. Called from the thread started in uploadHighscore.
        sendHighScoreGoogle(_score);

        if (Config.getInstance().isScoreEnabled()) {
            sendHighScoreOurServer(_score, _code);
        }
    }

    private void sendHighScoreGoogle(double _score) {
        // Without a Google API client the leaderboard upload is skipped silently.
        if (mClientAPI != null) {
            try {
                Log.e("GameHelper", "Upload score to google: " + _score);
                // The score is truncated to a long, and the leaderboard id is read from the app's
                // string resources.
                Games.Leaderboards.submitScore(mClientAPI,
                        getString(R.string.gms_leaderboard_id), (long) _score);
            } catch (Exception e) {
                e.printStackTrace();
                AnalyticsWrapper.track("EXPECTION_GOOGLE_HISCORE_UPLOAD");
            }
        }
    }

    /**
     * Covnerts the given string to MD5
     * 
     * @param s
     */
    public String stringToMD5(String s) {
        // Returns the 32-character lowercase hex MD5 of the string's bytes in the platform's
        // default charset, or null if the digest algorithm is missing.
        try {
            byte[] bytesOfMessage;

            bytesOfMessage = s.getBytes();

            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] secretBytes = md.digest(bytesOfMessage);

            // Get Hex String Value
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < secretBytes.length; i++) {
                // Adding 0x100 forces three hex digits and substring keeps the last two, so
                // leading zeros survive: byte 0x0A gives "10a", then "0a".
                String hex = Integer.toHexString(0x0100 + (secretBytes[i] & 0x00FF)).substring(1, 3);
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * 
     * Upload the score to the online score system with the given user code
     * 
     * @param _score
     * @param _code
     */
    private void sendHighScoreOurServer(double _score, String _code) {
        // Both this and loadHighscore use the same base URL, here followed by the "add" endpoint.
        String url = Config.getInstance().getScoreServerUrlAdd() + "add";

        String postParams = getPostString(_code, _score);

        Boolean isLogging = Config.getInstance().getIsLogging();
        // While logging is enabled the request is only written to the log and nothing is sent.
        if (isLogging) {
            Log.e("DEBUG", "URL:" + url);
            Log.e("DEBUG", "POST:" + postParams);
            Log.e("DEBUG", "NOT SEND WE ARE IN DEBUG MODE!");
            return;
        }
        try {

            // A null response from getInputStreamFromUrl makes the following getEntity call throw,
            // and the catch below prints that too.
            HttpResponse response = getInputStreamFromUrl(url, postParams);
            InputStream in = response.getEntity().getContent();

            if (isLogging) {
                String line = null;
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        in));
                while ((line = reader.readLine()) != null) {
                    Log.e("DEBUG", "RESULT: " + line);
                }
                Log.e("DEBUG", "RESULT DONE");
            }
            // The response body is closed without being read when logging is off.
            in.close();
        } catch (Exception _e) {
            _e.printStackTrace();
        }

    }

    /** get all the parameters for the request */
    private String getPostString(String code, double score) {
        // Missing email or user name become empty strings so the body never contains the text
        // "null".
        String email = Settings.email.get();
        if (email == null) {
            email = "";
        }
        String country = Config.getInstance().getCountry();
        String packageName = mContext.getPackageName();
        // The app id configured for the score server is preferred; the package name is used when
        // none is set.
        String appID = Config.getInstance().getScoreServerAppID() == null
                ? packageName : Config.getInstance().getScoreServerAppID();
        String name = Settings.userName.get();
        if (name == null) {
            name = "";
        }

        // The token is the uppercase MD5 of the score's text, a fixed middle string and the code,
        // joined with colons. The server can use it to check that score and code belong together.
        // Being hex, it contains no percent sign.
        String token = stringToMD5(String.valueOf(score) + ":" + "SCORE_TOKEN_SALT" + ":" + code).toUpperCase();
        String urlParameters =
                "highscore[token]=%1&highscore[player]=%2&highscore[score]=%3&highscore[udid]=%4&highscore[email]=%5&highscore[country]=%6&highscore[appid]=%7";
        // Name and email are URL-encoded. The placeholders after the name are matched with their
        // "]=", which an encoded value never contains, so an escape such as %3D is not taken for one.
        urlParameters = urlParameters.replace("%1", token);
        urlParameters = urlParameters.replace("%2", Uri.encode(name));
        // The score is inserted as Java's double text, for example 760.0, and must match the text
        // hashed into the token above.
        urlParameters = urlParameters.replace("]=%3", "]=" + String.valueOf(score));
        urlParameters = urlParameters.replace("]=%4", "]=" + code);
        urlParameters = urlParameters.replace("]=%5", "]=" + Uri.encode(email));
        // Country and app id are inserted without URL encoding, and the country is lowercased.
        urlParameters = urlParameters.replace("]=%6", "]=" + country.toLowerCase());
        urlParameters = urlParameters.replace("]=%7", "]=" + appID);
        return urlParameters;
    }

    /** load all the rank information from the online server */
    public void loadHighscore(String _code, final HighscoreFeedback _feedback) {
        // Builds a GET on the RankOfPlayer endpoint for up to 100 rows, filtered by lowercased
        // country, app id, player code and URL-encoded email.
        String email = Settings.email.get();
        if (email == null) {
            email = "";
        }
        String urlParameters =
                "RankOfPlayer?country=%1&appid=%2&code=%3&email=%4&rows=100";
        urlParameters = urlParameters.replace("%1", Config.getInstance().getCountry().toLowerCase());
        urlParameters = urlParameters.replace("%2", Config.getInstance().getScoreServerAppID() == null ? mContext.getPackageName() : Config.getInstance().getScoreServerAppID());
        urlParameters = urlParameters.replace("%3", _code);
        urlParameters = urlParameters.replace("%4", Uri.encode(email));

        String url = Config.getInstance().getScoreServerUrlAdd() +
                urlParameters;

        if (Config.getInstance().getIsLogging()) {
            Log.e("DEBUG", "URL:" + url);
        }

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

            @Override
            public void onResponse(final String _response) {
                // The response body is XML, deserialised with the Simple XML framework into a Rank
                // holding a list of persons.
                Serializer serializer = new Persister();
                try {
                    Rank rank = serializer.read(Rank.class, _response);
                    final List<Rank.Person> persons = rank.getPersons();
                    if (persons != null) {
                        // Feedback callbacks for found ranks are posted to the activity's UI
                        // thread so listeners can update views directly.
                        mContext.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                for (int i = 0; i < persons.size(); i++) {
                                    Rank.Person _person = persons.get(i);
                                    // Entries without a scope are skipped, and scopes other than
                                    // d, w, m or y, in any letter case, are ignored.
                                    if (_person == null || _person.getScope() == null) {
                                        continue;
                                    }
                                    if (Config.getInstance().getIsLogging()) {
                                        Log.e("DEBUG", "" + _person.toString());
                                    }
                                    if (_person.getScope().equalsIgnoreCase(
                                            "d")) {
                                        _feedback.onDayReceived(_person);
                                    } else if (_person.getScope().equalsIgnoreCase(
                                            "w")) {
                                        _feedback.onWeekReceived(_person);
                                    } else if (_person.getScope().equalsIgnoreCase(
                                            "m")) {
                                        _feedback.onMonthReceived(_person);
                                    } else if (_person.getScope().equalsIgnoreCase(
                                            "y")) {
                                        _feedback.onYearReceived(_person);
                                    }
                                }
                            }
                        });
                    } else {
                        Log.e("DEBUG", "No ranks available");
                        // A missing person list, a parse failure or a network error all end in
                        // onNoRanksFound; these calls are made on the thread that runs the Volley
                        // listener, not through runOnUiThread.
                        _feedback.onNoRanksFound();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    _feedback.onNoRanksFound();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                _feedback.onNoRanksFound();
            }
        });
        // 30 second timeout, one retry, and a backoff multiplier of 1, so the retry keeps the same
        // timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
        if (mRequestQueue != null) {
            mRequestQueue.add(request);
        } else {
            // Without a queue the request is never sent and the feedback is never called; only an
            // analytics event records it.
            AnalyticsWrapper.track("GAMEUPLOADER_REQUESTQUEUE_NULL_VOLLEY");
        }
    }

    /**
     * 
     * Sends an achievement unlock to the google achievement manager
     * 
     * @param _id
     *        The achievement id
     */
    public void unlockAchievement(String _id) {
        // Unlocking on Google needs a client; analytics tracking below still runs for every call,
        // even with no client or a failed unlock.
        if (mClientAPI != null) {
            try {
                if (Config.getInstance().getIsLogging()) {
                    Log.e("GameHelper", "Achievement unlock: " + _id);
                }
                PendingResult<Achievements.UpdateAchievementResult> achievementTask =
                        Games.Achievements.unlockImmediate(mClientAPI, _id);
                achievementTask.setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {

                    @Override
                    public void onResult(Achievements.UpdateAchievementResult _updateResult) {
                        showAchievmentsUnlockedDialog(_updateResult.getAchievementId());
                    }
                });

            } catch (Exception _e) {
                _e.printStackTrace();
                AnalyticsWrapper.track("EXPECTION_GOOGLE_UNLOCK_ACHIEVEMENT");
            }
        }
        trackAchievment(_id);
    }

    /**
     * Informs the user by a toast about his achievements
     * 
     * @param achievementId
     */
    private void showAchievmentsUnlockedDialog(final String achievementId) {

        // Empty or null ids are ignored.
        if (achievementId == null || achievementId.length() <= 0) {
            return;
        }
        /** add only if we add a new achievement */
        boolean isAdded = Settings.addAchievements(achievementId);
        // Settings.addAchievements decides whether the id is new, so the toast appears at most
        // once per id stored there.
        if (!isAdded) {
            return;
        }
        // Forces a fresh load of all achievements from the server so the name, description, player
        // and unlocked image are current.
        PendingResult<Achievements.LoadAchievementsResult> result = Games.Achievements.load(mClientAPI, true);
        result.setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {

            @Override
            public void onResult(Achievements.LoadAchievementsResult _loadResult) {
                AchievementBuffer achievments = _loadResult.getAchievements();
                Achievement achievement = null;
                for (int i = 0; i < achievments.getCount(); i++) {
                    Achievement tmp = achievments.get(i);
                    // Ids are compared ignoring case; if several entries match, the last one wins.
                    if (tmp != null && tmp.getAchievementId().equalsIgnoreCase(achievementId)) {
                        achievement = tmp;
                    }
                }
                // If the id is not in the loaded list nothing is shown.
                if (achievement == null) {
                    return;
                }
                LayoutInflater inflater = LayoutInflater.from(mContext);
                final View layout = inflater.inflate(R.layout.toast_achievement, null);
                TextView title = (TextView) layout.findViewById(R.id.title);
                TextView desc = (TextView) layout.findViewById(R.id.desc);
                TextView name = (TextView) layout.findViewById(R.id.name);
                final ImageView icon = (ImageView) layout.findViewById(R.id.icon);

                title.setText(achievement.getName());
                desc.setText(achievement.getDescription());

                name.setText(mContext.getString(R.string.toast_congratulations)
                        + " " + achievement.getPlayer().getDisplayName());
                ImageManager manager = ImageManager.create(mContext);
                // The toast is only built and shown after the icon image has loaded, and the win
                // sound plays at the same time.
                manager.loadImage(new ImageManager.OnImageLoadedListener() {
                    @Override
                    public void onImageLoaded(Uri _uri, Drawable _drawable,
                            boolean _isRequestedDrawable) {
                        icon.setImageDrawable(_drawable);
                        Toast toast = new Toast(mContext);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.setDuration(Toast.LENGTH_LONG);
                        toast.setView(layout);
                        toast.show();
                        SoundProvider.playWon();
                    }

                }, achievement.getUnlockedImageUri());
            }
        });
    }

    /**
     * Track analytics when an achievement was achieved
     * 
     * @param _id
     */
    private void trackAchievment(String _id) {
        // Maps the achievement id to a fixed analytics name by comparing it with each string
        // resource; an id that matches none is sent with a null name.
        String name = null;

        Props props = new Props();

        if (_id.equals(getString(R.string.achievement_ready_for_exam))) {

            name = "achievement_ready_for_exam";

        } else if (_id.equals(getString(R.string.achievement_flawless_lap))) {

            name = "achievement_flawless_lap";

        } else if (_id.equals(getString(R.string.achievement_green_light_for_exam))) {

            name = "achievement_green_light_for_exam";

        } else if (_id.equals(getString(R.string.achievement_ready_for_exam))) {

            name = "achievement_ready_for_exam";

        } else if (_id.equals(getString(R.string.achievement_expert))) {

            name = "achievement_expert";

        } else if (_id.equals(getString(R.string.achievement_flawless_race))) {

            name = "achievement_flawless_race";

        } else if (_id.equals(getString(R.string.achievement_speed_freak))) {

            name = "achievement_speed_freak";

        } else if (_id.equals(getString(R.string.achievement_10_in_a_row))) {

            name = "achievement_10_in_a_row";

        } else if (_id.equals(getString(R.string.achievement_25_in_a_row))) {

            name = "achievement_25_in_a_row";

        } else if (_id.equals(getString(R.string.achievement_5_in_a_row))) {

            name = "achievement_5_in_a_row";

        } else if (_id.equals(getString(R.string.achievement_learner))) {

            name = "achievement_learner";

        }

        // Every call produces an Achievement analytics event, whether or not Google accepted the
        // unlock.
        props.put("Unlocked", name);
        AnalyticsWrapper.track("Achievement", props);

        if (Config.getInstance().getIsLogging()) {
            Log.e("GameHelper", "Achievements Unlocked: " + name);
        }
    }

    /**
     * 
     * Upload the highscore in an async thread (We are on the UI thread so no
     * network can be performed)
     * 
     * @param _score
     *        The user score
     * @param _code
     *        The user uuid
     * 
     */
    public void uploadHighscore(final double _score, final String _code) {

        // Runs the uploads on a new thread because the server POST blocks; a new thread starts on
        // every call.
        new Thread() {
            public void run() {
                uploadHighscoreAsync(_score, _code);
            }

        }.start();
    }

    /**
     * Tyr to unlock all test based achievments an upload them
     * 
     * @param _test
     * @param _helper
     */
    public void uploadTestAchievements(final Test _test,
            final DatabaseHelper _helper) {
        // Runs on a new thread, so the database reads and the unlock calls happen off the UI
        // thread.
        new Thread() {
            public void run() {
                uploadTestAchievementsAsync(_test, _helper);
            }

        }.start();
    }

    /**
     * Upload all test achievements in an async way so we don't block the UI
     * thread
     * 
     * @param _test
     * @param _helper
     */
    private void uploadTestAchievementsAsync(Test _test,
            DatabaseHelper _helper) {
        // Only completed, passed tests by a non-guest user can unlock test achievements.
        if (_test.getIsGuest() || !_test.getIsCompleted() || !_test.isPassed()) {
            return;
        }

        List<Test> tests = null;
        try {
            // A failed query leaves tests null, which skips the streak checks while the speed and
            // flawless lap checks still run.
            tests =
                    _helper.getTestDao(true).getTestsChart();
        } catch (SQLException _e) {
            _e.printStackTrace();
        }

        if (_test.getSeconds().intValue() <= TEST_TIME_SPEED) {
            unlockAchievement(getString(R.string.achievement_speed_freak));
        }
        // Streak checks need more than three tests in the chart list, so at least four.
        if (tests != null && tests.size() > 3) {
            int passed = 0;
            // Counts passed tests from the last element backwards and stops at the first null or
            // failed one.
            for (int i = tests.size() - 1; i >= 0; i--) {
                Test tmp = tests.get(i);
                if (tmp == null || !tmp.isPassed()) {
                    break;
                }
                passed++;
            }

            if (passed >= TEST_PASSED_READY) {
                unlockAchievement(getString(R.string.achievement_ready_for_exam));
            }
            // The test is equality, so a streak of exactly five unlocks expert and a streak of six
            // does not.
            if (passed == TEST_PASSED_EXPERT) {
                unlockAchievement(getString(R.string.achievement_expert));
            }
            passed = 0;
            int correct = 0;
            // Looks only at the last three entries: each must be passed with at least 95% correct.
            // Example: 0.97, 0.95, 0.99 counts three and unlocks green light; 0.97, 0.94 stops at
            // one.
            for (int i = tests.size() - 1; i >= 0; i--) {
                Test tmp = tests.get(i);
                if (tmp == null || !tmp.isPassed()
                        || !(tmp.getPercent() >= TEST_PASSED_PERCENTAGE)) {
                    break;
                }
                correct++;
                passed++;
                if (passed == TEST_PASSED_READY) {
                    break;
                }
            }
            if (correct == TEST_PASSED_READY) {
                unlockAchievement(getString(R.string.achievement_green_light_for_exam));
            }
        }

        if (isAllinTestCorrect(_test)) {
            unlockAchievement(getString(R.string.achievement_flawless_lap));
        }

        if (tests != null && tests.size() > 3) {
            int passed = 0;
            int correct = 0;
            // Counts back up to three of the latest tests in which every reply is correct. passed
            // is raised before the check, so the loop ends after three tests however it leaves.
            for (int i = tests.size() - 1; i >= 0; i--) {
                Test tmp = tests.get(i);
                passed++;
                if (tmp == null || !isAllinTestCorrect(tmp)) {
                    break;
                }
                correct++;
                if (passed == TEST_PASSED_READY) {
                    break;
                }
            }
            // Needs all three of the latest tests flawless.
            if (correct == TEST_CORRECT_FLAWLESS_RACE) {
                unlockAchievement(getString(R.string.achievement_flawless_race));
            }
            return;
        }
    }

    /**
     * check if this test marked all answers correct
     * 
     * @param _test
     */
    private boolean isAllinTestCorrect(Test _test) {
        // Returns false for a null test or a null reply list. An empty list returns true because
        // no reply fails.
        if (_test == null) {
            return false;
        }
        List<Reply> replies = _test.getReplies();
        if (replies == null) {
            return false;
        }
        for (int y = 0; y < replies.size(); y++) {
            Reply reply = replies.get(y);
            if (!reply.getIsCorrect()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Unlock all Question based achievements
     * 
     * @param _test
     * @param _reply
     * @param _helper
     */

    public void uploadQuestionAchievements(Test _test, Reply _reply,
            DatabaseHelper _helper) {
        // Runs on the caller's thread, including the database query below.
        if (_test == null) {
            return;
        }
        List<Reply> replies = _test.getReplies();
        // If the reply is not in the list, indexOf returns -1, the loop below does not run and
        // rows stays zero.
        int index = replies.indexOf(_reply);

        int rows = 0;
        // Counts correct replies from this reply backwards, itself included, up to the first wrong
        // one. Example: replies correct, wrong, correct, correct with the last one given yields 2.
        for (int i = index; i >= 0; i--) {
            Reply tmp = replies.get(i);
            if (tmp.getIsCorrect()) {
                rows++;
            } else {
                break;
            }
        }
        // Equality checks make each streak achievement fire once, when the streak reaches exactly
        // that length; longer streaks do not trigger it again.
        if (rows == QUESTION_ROW_5) {
            unlockAchievement(getString(R.string.achievement_5_in_a_row));
        }
        if (rows == QUESTION_ROW_10) {
            unlockAchievement(getString(R.string.achievement_10_in_a_row));
        }
        if (rows == QUESTION_ROW_25) {
            unlockAchievement(getString(R.string.achievement_25_in_a_row));
        }
        try {
            // Total correct answers across all stored replies; exactly 50 unlocks learner and
            // exactly 250 unlocks the expert achievement also used by the test streak. Query
            // errors are only printed.
            int correct =
                    _helper.getReplyDao().getNumberOfCorrectAnswers();

            if (correct == QUESTION_CORRECT_50) {
                unlockAchievement(getString(R.string.achievement_learner));
            }
            if (correct == QUESTION_CORRECT_250) {
                unlockAchievement(getString(R.string.achievement_expert));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /** callback for all request */
    public interface HighscoreFeedback {
        /**
         * Rank callbacks: one call per returned person whose scope is day, week, month or year,
         * made on the UI thread. onNoRanksFound covers an empty result, a parse failure or a
         * network error.
         */
        public void onDayReceived(Rank.Person _person);

        public void onWeekReceived(Rank.Person _person);

        public void onMonthReceived(Rank.Person _person);

        public void onYearReceived(Rank.Person _person);

        public void onNoRanksFound();

    }
}
