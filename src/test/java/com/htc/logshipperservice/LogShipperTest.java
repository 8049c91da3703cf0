/*
 * Runs LogShipper against the LogServer stub over HTTPS. startUploadLogs queues an intent, and the
 * test runs LogShipperIntentService on it by hand. The service zips each log with a password
 * derived from the destination folder and posts it with the room and path fields. The tests check
 * the zips' contents and password, that logs go after a good upload and stay after a failed one,
 * and that a folder under eight characters uploads no file. They also check that the crash handler
 * writes Error.log and ships it with a stamped copy of the current log.
 */
package com.htc.logshipperservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.obnebex.business.stubs.LogServer;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class LogShipperTest {
    private Application app;
    private LogServer server;
    private File dir;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new LogServer().routeHttps();
        dir = new File(app.getFilesDir(), "logs");
        dir.mkdirs();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String log(String name, String text) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    /** Runs the service that the code started, as the system would. */
    private void runStartedService() {
        // Robolectric records started services instead of running them, so the intent is taken
        // from that queue and onHandleIntent is called on this thread.
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull(intent);
        Robolectric.buildService(LogShipperIntentService.class, intent).get().onHandleIntent(intent);
    }

    /**
     * Builds the expected key: the MD5 of the three characters, Base64-encoded.
     */
    private static String password(String threeChars) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(threeChars.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(md5);
    }

    /**
     * Saves the uploaded bytes under a new name and sets the password only if the zip is
     * encrypted. Then it extracts the zip and reads the entry whose name is the zip's name without
     * ".zip".
     */
    private String unzip(String zipName, String password) throws Exception {
        File zip = new File(dir, "received-" + zipName);
        Files.write(zip.toPath(), server.uploadFiles.get(zipName));
        ZipFile zipFile = new ZipFile(zip);
        if (zipFile.isEncrypted()) zipFile.setPassword(password);
        File out = new File(dir, "out");
        zipFile.extractAll(out.getPath());
        String name = zipName.substring(0, zipName.length() - 4);
        return new String(Files.readAllBytes(new File(out, name).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void uploadZipsEachLogWithThePathsPasswordAndDeletesOnSuccess() throws Exception {
        String game = log("game.txt", "line one\n");
        String net = log("net.txt", "line two\n");
        new LogShipper(app).startUploadLogs("Game", "Room1", "android", "ABCDEFGH12345678/Session", new String[] {game, net, ""});
        runStartedService();

        assertEquals("2", server.uploadFields.get("ProtocolVersion"));
        assertEquals("Room1", server.uploadFields.get("RoomId"));
        assertEquals("ABCDEFGH12345678/Session", server.uploadFields.get("DestPath"));
        // The password comes from characters 1, 4 and 7 of the folder's last eight: "258".
        assertEquals("line one\n", unzip("game.txt.zip", password("258")));
        assertEquals("line two\n", unzip("net.txt.zip", password("258")));
        try {
            unzip("net.txt.zip", password("123"));
            throw new AssertionError("a wrong password opened the zip");
        } catch (ZipException expected) {
        }
        // Only the test's own files remain, so both logs and their zips were deleted after the
        // upload.
        assertArrayEquals(new String[] {"out", "received-game.txt.zip", "received-net.txt.zip"},
                java.util.Arrays.stream(dir.list()).sorted().toArray());
    }

    @Test
    public void failedUploadKeepsTheLogs() throws Exception {
        String game = log("game.txt", "kept\n");
        // Stopping the server first makes the upload fail.
        server.stop();
        new LogShipper(app).startUploadLogs("Game", "Room1", "android", "ABCDEFGH/Session", new String[] {game});
        runStartedService();
        assertTrue(new File(game).exists());
    }

    @Test
    public void aFolderShorterThanEightCharactersGivesNoPasswordAndNoFile() throws Exception {
        String game = log("game.txt", "short\n");
        new LogShipper(app).startUploadLogs("Game", "Room1", "android", "ABC/Session", new String[] {game});
        runStartedService();
        // From "ABC" no password can be derived, so nothing is zipped or uploaded, though the
        // fields are still sent.
        assertTrue(server.uploadFiles.isEmpty());
        assertFalse(new File(game + ".zip").exists());
        assertEquals("ABC/Session", server.uploadFields.get("DestPath"));
    }

    @Test
    public void crashIsWrittenToErrorLogAndShipped() throws Exception {
        String current = log("current.txt", "before the crash\n");
        Thread.UncaughtExceptionHandler previous = (t, e) -> { };
        Thread.setDefaultUncaughtExceptionHandler(previous);
        new LogShipper(app).initCrashHandler("Game", "Room1", "android", "player42", dir.getPath(), current, true);
        // The uncaught exception goes to the default handler, which initCrashHandler is expected
        // to have replaced.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        crashing.start();
        crashing.join();

        // Exactly one Crash_<stamp> folder is expected under Logs in the given directory.
        File[] crashDirs = new File(dir, "Logs").listFiles();
        assertEquals(1, crashDirs.length);
        String error = new String(Files.readAllBytes(new File(crashDirs[0], "Error.log").toPath()), StandardCharsets.UTF_8);
        assertTrue(error.contains("java.lang.IllegalStateException: boom"));

        runStartedService();
        String stamp = crashDirs[0].getName().substring("Crash_".length());
        // The stamp from the folder name reappears in DestPath after the player id, and in the
        // name of the uploaded copy of the current log.
        assertEquals("player42_" + stamp + "/Crash", server.uploadFields.get("DestPath"));
        assertTrue(server.uploadFiles.containsKey("Error.log.zip"));
        assertTrue(server.uploadFiles.containsKey("current_" + stamp + ".txt.zip"));
        // Error.log is removed after its upload, while the original current log stays.
        assertFalse(new File(crashDirs[0], "Error.log").exists());
        assertTrue(new File(current).exists());
    }
}
