/*
 * Starts the newest server build and then exits. The static block sets projectPath before main
 * runs. Logger reads projectPath when it first loads, so it must be set before any log call. main
 * then records the launcher version, uses VersionDirFilter to collect numbered files in the server
 * folder, and picks the highest. It reads the screen port from setting.cfg and waits up to 10
 * seconds for that port to be free. Finally it runs the chosen file with javaw through Utils.exec
 * and exits.
 */
package com.pw.pccontrol.launcher;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

public class Launcher {

    public static String projectPath;
    private static String serverJarPath;
    /**
     * Default port, kept when setting.cfg cannot be read or has no valid PORT_SCREEN_SERVER value.
     */
    private static int screenPort = 24242;
    private static int latestVersion;

    static {
        projectPath = Utils.getClassDir(Launcher.class);
        // getClassDir returns the folder holding the jar, with a trailing separator, and getParent
        // goes one level up: a jar in /app/launcher/ gives projectPath /app.
        projectPath = new File(projectPath).getParent();
    }

    public static void main(String[] args) {
        try {
            Logger.logInfo(Launcher.class, "Starting...Launcher version: 1");
            Logger.logInfo(Launcher.class, "Project path: " + projectPath);

            Utils.writeFile(projectPath + File.separator + "launcher" + File.separator + "version.prop", "version = 1", false);

            File serverDir = new File(projectPath + File.separator + "server");
            List<Integer> versionList = new ArrayList<>();
            // The filter rejects every entry, so the returned array is empty and ignored; the call
            // is made only so the filter fills versionList.
            serverDir.listFiles(new VersionDirFilter(versionList));

            if (versionList.size() > 0) {
                // Sorting is numeric, not by name: files 2, 10 and 7 sort to [2, 7, 10], so 10 is
                // chosen.
                Collections.sort(versionList);

                latestVersion = versionList.get(versionList.size() - 1);
                serverJarPath = projectPath + File.separator + "server" + File.separator + latestVersion;
            } else {
                Logger.logInfo(Launcher.class, "Not found server!");
                // shutdown calls System.exit, so the code below never runs with serverJarPath
                // unset.
                shutdown();
            }

            try {
                Properties settings = Utils.loadProperties(projectPath + File.separator + "server" + File.separator
                        + "config" + File.separator + "setting.cfg");
                // A missing file, a missing key (parseInt of null) or a non-numeric value all
                // throw into the empty catch below, leaving the default port in place.
                screenPort = Integer.parseInt(settings.getProperty("PORT_SCREEN_SERVER"));
            } catch (Exception e) {
            }

            // wait up to 10 seconds for the screen server port to become free
            long startTime = System.currentTimeMillis();
            long lastWaitLog = startTime;
            // Polls every 100 ms and gives up after 10 s. The wait message is logged at most about
            // once per second.
            while (isPortBusy()) {
                if (System.currentTimeMillis() - startTime > 10000) {
                    Logger.logInfo(Launcher.class, "Timeout.");
                    shutdown();
                    return;
                }
                if (System.currentTimeMillis() - lastWaitLog > 1000) {
                    lastWaitLog = System.currentTimeMillis();
                    Logger.logInfo(Launcher.class, "Wait port release...");
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            }

            // Joined with && in one cmd call, so javaw runs with the bundled java/bin as its
            // working directory.
            String cdCmd = "cd \"" + projectPath + File.separator + "java" + File.separator + "bin\"";
            String runCmd = "javaw -jar \"" + serverJarPath + "\"";
            Utils.exec(cdCmd + " && " + runCmd);

            Logger.logInfo(Launcher.class, cdCmd + " && " + runCmd);
            Logger.logInfo(Launcher.class, "Started.");

            shutdown();
        } catch (Exception e) {
            Logger.logError(Launcher.class, e);
        }
    }

    private static boolean isPortBusy() {
        try {
            // A successful bind means the port is free; the socket is closed at once so it does
            // not hold the port it was testing. Any IOException, not only "address in use", counts
            // as busy.
            ServerSocket s = new ServerSocket(screenPort);
            s.close();
            return false;
        } catch (IOException e) {
            return true;
        }
    }

    private static void shutdown() {
        Logger.logInfo(Launcher.class, "Exited.");
        System.exit(0);
    }
}
