/*
 * Each test builds a throwaway install folder with the shell stub installer, runs the launcher jar
 * there with the stubs directory ahead of PATH, and then checks the dated launcher log and the
 * started.log written by the started server. install takes the port and the server version folder
 * names to lay out, launch runs the jar and returns its log once it holds "Exited.", and run waits
 * for each child process.
 */
package com.pw.pccontrol.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

// Runs target/launcher.jar in an install folder laid out by stubs/install, with stubs/ first on PATH.
public class LauncherTest {

    /**
     * Resolved once against the test JVM's working directory, so the paths handed to child
     * processes do not depend on where those processes run.
     */
    private static final File STUBS = new File("stubs").getAbsoluteFile();

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Caps each test at 60 seconds, while run waits up to 30 seconds for each process.
     */
    @Rule
    public Timeout timeout = Timeout.seconds(60);

    @Test
    public void startsNewestServer() throws Exception {
        // The expected result is server/10, so the choice must compare numerically, because as
        // text "2" sorts after "10"; "notes" must not be picked either.
        File install = install(freePort(), "2", "10", "notes");
        String log = launch(install);

        File started = new File(install, "java/bin/started.log");
        // Polls up to 200 times at 100 ms, about 20 seconds, because the server may write its file
        // after the launcher has exited.
        for (int i = 0; i < 200 && !started.exists(); i++) {
            Thread.sleep(100);
        }
        // Exactly one line naming server/10 shows the server started once, from that folder.
        assertEquals(new File(install, "server/10").getPath() + "\n", read(started));
        assertEquals("version = 1", read(new File(install, "launcher/version.prop")));
        assertTrue(log.contains("Started."));
    }

    @Test
    public void logsNotFoundWithoutServer() throws Exception {
        File install = install(freePort());
        String log = launch(install);

        assertTrue(log.contains("Not found server!"));
        assertNothingStarted(install, log);
    }

    @Test
    public void timesOutWhilePortIsBusy() throws Exception {
        // Binding port 0 takes any free port and holds it for the whole test so the launcher finds
        // it busy.
        ServerSocket busy = new ServerSocket(0);
        try {
            File install = install(busy.getLocalPort(), "1");
            String log = launch(install);

            assertTrue(log.contains("Wait port release..."));
            assertTrue(log.contains("Timeout."));
            assertNothingStarted(install, log);
        } finally {
            busy.close();
        }
    }

    private File install(int port, String... versions) throws Exception {
        File install = temp.newFolder("PC Control");
        List<String> command = new ArrayList<>(Arrays.asList("sh", new File(STUBS, "install").getPath(),
                install.getPath(), String.valueOf(port)));
        command.addAll(Arrays.asList(versions));
        assertEquals(0, run(new ProcessBuilder(command)));
        return install;
    }

    // starts the launcher as users do and returns its dated log
    private String launch(File install) throws Exception {
        ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-jar",
                new File(install, "launcher/launcher.jar").getPath());
        // Prepending stubs makes its commands shadow any real ones of the same name.
        builder.environment().put("PATH", STUBS + File.pathSeparator + System.getenv("PATH"));
        assertEquals(0, run(builder));
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String log = read(new File(install, "launcher/log/launcher " + date + ".log"));
        assertTrue(log.contains("Exited."));
        return log;
    }

    private int run(ProcessBuilder builder) throws Exception {
        // Sending merged output to a fresh temp file keeps the child from blocking on a full pipe.
        Process process = builder.redirectErrorStream(true).redirectOutput(temp.newFile()).start();
        // waitFor returns false after 30 seconds, which fails the test here instead of making
        // exitValue throw on a running process.
        assertTrue(process.waitFor(30, TimeUnit.SECONDS));
        return process.exitValue();
    }

    private static void assertNothingStarted(File install, String log) throws InterruptedException {
        // Waits one second so that a late server start would still show up in started.log.
        Thread.sleep(1000);
        assertFalse(log.contains("Started."));
        assertFalse(new File(install, "java/bin/started.log").exists());
    }

    private static int freePort() throws IOException {
        // Port 0 lets the system pick a free port; closing the socket frees it for the launcher.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        return socket.getLocalPort();
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
