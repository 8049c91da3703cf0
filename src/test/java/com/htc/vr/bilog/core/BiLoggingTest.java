/*
 * Tests the BI logging library end to end in one process. BiLogger builds and queues logs, a
 * worker thread hands them to the provider, and the logs are stored per environment in BiDBHelper.
 * A flush schedules a job that uploads them to the LogServer. Every test starts from newProcess so
 * static state is reset, routes HTTPS to the LogServer and inits BiLogger. The helpers drain the
 * queue before stored rows are read, and run due jobs by hand, because nothing else in the test
 * runs them.
 */
package com.htc.vr.bilog.core;

import static com.htc.vr.bilog.core.BiTestSupport.drainQueue;
import static com.htc.vr.bilog.core.BiTestSupport.runDueJobs;
import static com.htc.vr.bilog.core.BiTestSupport.storedLogs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import com.htc.sync.bilogclientlibrary.BILogClientLibrary;
import com.htc.vr.bilog.BiLogger;
import com.obnebex.business.stubs.LogServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class BiLoggingTest {
    private Context context;
    private LogServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        BiTestSupport.newProcess(context);
        server = new LogServer().routeHttps();
        BiLogger.init(context, 7, true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Drains the queue first, because a log sent moments earlier may still be in the worker's
     * queue. It then parses each stored row's content as JSON, oldest first.
     */
    private List<JSONObject> stored(String environment) throws Exception {
        drainQueue();
        List<JSONObject> logs = new ArrayList<>();
        for (BiDBHelper.LogEntry entry : storedLogs(context, environment)) logs.add(new JSONObject(entry.content));
        return logs;
    }

    /**
     * Returns the first uploaded line whose category matches, or null if none was uploaded.
     */
    private JSONObject uploaded(String category) throws Exception {
        for (String line : server.logLines) {
            JSONObject json = new JSONObject(line);
            if (category.equals(json.optString("category"))) return json;
        }
        return null;
    }

    /**
     * flush goes through the queue, so the queue is drained before due jobs are run. The assertion
     * fails if flush led to no due job.
     */
    private void flushAndRunJobs() throws Exception {
        BiLogger.flush();
        drainQueue();
        assertTrue(runDueJobs(context) > 0);
    }

    @Test
    public void loggedEventIsStoredByTheProvider() throws Exception {
        // Data calls chain onto the log. addArrayElement starts an object inside the items array,
        // and it is stored as items[0].
        BiLogger log = BiLogger.log("game_start").addData("level", 3).addData("mode", "solo");
        log.addArrayElement("items").addData("name", "sword");
        // sendWithAppId sets app_id to my.game instead of the package.
        log.sendWithAppId("my.game");
        JSONObject stored = stored("default").get(0);
        assertEquals("game_start", stored.getString("category"));
        assertEquals("my.game", stored.getString("app_id"));
        assertEquals(3, stored.getInt("level"));
        assertEquals("sword", stored.getJSONArray("items").getJSONObject(0).getString("name"));
        assertEquals(56, stored.getString("serial_num").length());
    }

    @Test
    public void importAndSendStoresAReadyLogAndReportsWhatIsWrong() throws Exception {
        // Before init, a valid log is taken quietly and not sent.
        drainQueue();
        // Resets the library to its state before init, so the first import runs uninitialized.
        BiTestSupport.newProcess(context);
        // The import returns 0 yet stores nothing. Only the later, imported log appears as stored
        // row 0.
        assertEquals(0, BiLogger.importAndSend("{\"category\":\"early\",\"tms\":1700000000}"));
        BiLogger.init(context, 7, true);
        assertEquals(0, BiLogger.importAndSend("{\"category\":\"imported\",\"tms\":1700000000}"));
        JSONObject stored = stored("default").get(0);
        // tms given in seconds is stored in milliseconds, 1700000000 becoming 1700000000000, and
        // the seconds are kept as timestamp. app_id and tz are filled in from the package and the
        // default zone's raw offset.
        assertEquals(1700000000000L, stored.getLong("tms"));
        assertEquals(1700000000L, stored.getLong("timestamp"));
        assertEquals(context.getPackageName(), stored.getString("app_id"));
        assertEquals(TimeZone.getDefault().getRawOffset(), stored.getInt("tz"));
        // A tz given in the input is kept rather than replaced.
        assertEquals(0, BiLogger.importAndSend("{\"category\":\"zoned\",\"tms\":1700000000,\"tz\":3600000}"));
        assertEquals(3600000, stored("default").get(1).getInt("tz"));

        // Return codes: 1 for text that isn't JSON, 2 for a missing or empty category, 3 for a tms
        // of 17000000 or no tms. None of these is stored, so two rows remain.
        assertEquals(1, BiLogger.importAndSend("not json"));
        assertEquals(2, BiLogger.importAndSend("{\"tms\":1700000000}"));
        assertEquals(2, BiLogger.importAndSend("{\"category\":\"\",\"tms\":1700000000}"));
        assertEquals(3, BiLogger.importAndSend("{\"category\":\"c\",\"tms\":17000000}"));
        assertEquals(3, BiLogger.importAndSend("{\"category\":\"c\"}"));
        assertEquals(2, stored("default").size());
    }

    @Test
    public void errorLogIsStoredUnderTheErrorAppId() throws Exception {
        // The log is filed under app_id error_log, and the real package goes into error_appid.
        BiLogger.sendErrorLog(5, "boom");
        JSONObject stored = stored("default").get(0);
        assertEquals("error_log", stored.getString("app_id"));
        assertEquals(context.getPackageName(), stored.getString("error_appid"));
        assertEquals(5, stored.getInt("error_type"));
        assertEquals("boom", stored.getString("error_message"));

        // A 70000-character message is cut to between 59000 and 60000 characters rather than
        // dropped.
        BiLogger.sendErrorLog(6, "x".repeat(70000));
        String cut = stored("default").get(1).getString("error_message");
        assertTrue(cut.length() > 59000 && cut.length() < 60000);
    }

    @Test
    public void flushUploadsThroughTheConfigServerAndDeletesRows() throws Exception {
        // One row is stored before the flush. After the job runs, the score reaches the server on
        // the log path and the row is deleted.
        BiLogger.log("round").addData("score", 12).send();
        assertEquals(1, stored("default").size());
        flushAndRunJobs();
        assertEquals(12, uploaded("round").getInt("score"));
        assertEquals("/api/vrbi/v1/log/s/", server.logPaths.get(0));
        assertTrue(stored("default").isEmpty());
    }

    @Test
    public void rowsStayWhenTheLogServerRefusesAndARetryIsScheduled() throws Exception {
        // With the server answering 503 the upload fails and the row stays. A flush job is pending
        // again with at least 10 x 60 x 1000 ms, ten minutes, of latency, which runDueJobs leaves
        // alone.
        server.logStatus = 503;
        BiLogger.log("round").addData("score", 1).send();
        flushAndRunJobs();
        assertEquals(1, stored("default").size());
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo retry = scheduler.getPendingJob(JobIdHelper.getFlushId(context));
        assertNotNull(retry);
        assertTrue(retry.getMinLatencyMillis() >= 10 * 60 * 1000L);
    }

    @Test
    public void settingsSwitchLoggingAndTheEnvironment() throws Exception {
        assertTrue(BiLogger.getBiEnabled(context));
        BiLogger.setEnvironment("stage");
        BiLogger.log("staged").send();
        // An empty environment leaves stage in place, so both logs are stored under stage.
        BiLogger.setEnvironment("");
        BiLogger.log("still_staged").send();
        assertEquals(2, stored("stage").size());

        // Turning logging off also empties the stored stage rows, as the check below finds none.
        // Turning it back on stores only the new log.
        BiLogger.setBiEnabled(context, false);
        assertFalse(BiLogger.getBiEnabled(context));
        BiLogger.log("dropped").send();
        assertTrue(stored("stage").isEmpty());

        BiLogger.setBiEnabled(context, true);
        BiLogger.log("again").send();
        assertEquals(1, stored("stage").size());
        // newProcess keeps sEnvironment, so the environment is set back to default or it would
        // carry into later tests.
        BiLogger.setEnvironment("default");
    }

    @Test
    public void logsOverTheSizeLimitAreDroppedWhole() throws Exception {
        // A 20000-character value puts the log over the size limit and nothing of it is stored,
        // while 19000 characters fit, so the limit lies between the two.
        BiLogger.log("big").addData("blob", "x".repeat(20000)).send();
        BiLogger.log("small").addData("blob", "x".repeat(19000)).send();
        List<JSONObject> logs = stored("default");
        assertEquals(1, logs.size());
        assertEquals("small", logs.get(0).getString("category"));
    }

    @Test
    public void twitterEventsNeedTheEnabledSwitchAndTheNamedPackage() throws Exception {
        // The event has every field, yet it is refused first because the enabled switch is still
        // off.
        JSONObject event = new JSONObject().put("id", "1").put("entity_id", "e").put("entity_type", "t")
                .put("event_type", "v").put("application_type", "a").put("timestamp", System.currentTimeMillis());
        assertFalse(BiLogger.addTwitterEvent(event));
        BiLogger.setTwitterEventEnabled(context, true);
        assertTrue(BiLogger.getTwitterEventEnabled(context));
        BiLogger.setTwitterAuthInfo("key", "secret");
        // The queue is drained before the check, so the queued setup has run.
        drainQueue();
        assertTrue(TwitterEventHelper.isTwitterInitialized(context));
        // Only the package that TwitterEventHelper names sends them; this app's events are refused.
        assertFalse(BiLogger.addTwitterEvent(event));
        // Nothing is stored for a refused event.
        assertFalse(BiDBHelper.getInstance(context).hasTwitterEvents());
    }

    @Test
    public void gameWrapperLogsWithIntHandlesAndFlushes() throws Exception {
        BILogClientLibrary library = new BILogClientLibrary(context);
        assertTrue(library.init("wrapped.app"));
        // The wrapper's init takes no agreement; the game gives it straight afterwards through
        // BiLogger.init, and the library's own first steps must not undo it.
        BiLogger.init(context, 7, true);
        // The wrapper hands out int handles for logs, numbered one after another.
        int first = library.log("wrapped");
        int second = library.log("unsent");
        assertEquals(first + 1, second);
        library.addDataInt(first, "kills", 4);
        library.addDataString(first, "map", "dust");
        // Handle 99 was never given out, so the call is ignored.
        library.addDataInt(99, "ignored", 1);
        library.send(first);
        // Sending the same handle a second time stores nothing more, and the log that was never
        // sent is not stored.
        library.send(first);
        assertEquals(1, stored("default").size());
        // The wrapper's flush takes the same queue and job path, so the log uploads under
        // wrapped.app with its data.
        library.flush();
        drainQueue();
        runDueJobs(context);
        JSONObject log = uploaded("wrapped");
        assertEquals("wrapped.app", log.getString("app_id"));
        assertEquals(4, log.getInt("kills"));
        assertEquals("dust", log.getString("map"));
    }
}
