/*
 * Writes each log message with a timestamp and class name, both to standard output and to a daily
 * file under launcher/log. The file is chosen once when the class loads, so a run that crosses
 * midnight keeps writing to the first day's file. Plain lines go through a FileWriter, and stack
 * traces go through a PrintStream on the same file, both in append mode. Each is flushed after
 * writing, so their output lands in call order. One lock makes each message's output atomic across
 * threads.
 */
package com.pw.pccontrol.launcher;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class Logger {

    /**
     * SimpleDateFormat is not thread-safe; it is used only inside the lock.
     */
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private static FileWriter logWriter;
    private static PrintStream logStream;

    private static Object lock = new Object();

    static {
        String nowDateStr = dateFormat.format(Calendar.getInstance().getTime());
        // Depends on Launcher.projectPath having been set before this class loads.
        String logName = Launcher.projectPath + "/launcher/log/launcher " + nowDateStr + ".log";
        File logFile = new File(logName);
        if (!logFile.exists()) {
            logFile.getParentFile().mkdirs();
            try {
                logFile.createNewFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        try {
            logWriter = new FileWriter(logFile, true);
            FileOutputStream fos = new FileOutputStream(logFile, true);
            logStream = new PrintStream(fos);
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public static void logInfo(Class clz, String msg) {
        synchronized (lock) {
            String dateStr = timeFormat.format(Calendar.getInstance().getTime());
            String text = dateStr + " | " + clz.getName() + " | " + msg;

            System.out.println(text);
            System.out.flush();

            writeLine(text);
        }
    }

    public static void logError(Class clz, Exception exception) {
        synchronized (lock) {
            String dateStr = timeFormat.format(Calendar.getInstance().getTime());
            String text = dateStr + " | " + "[" + clz.getName() + "]" + " | " + "Exception Info:";

            System.out.println(text);
            writeLine(text);

            // The header line goes through writeLine and is flushed before the trace is printed to
            // the same file, so the header stays above its trace.
            exception.printStackTrace(logStream);
            exception.printStackTrace();
            System.out.flush();
            logStream.flush();
        }
    }

    /**
     * Called only while holding lock. Lines end with CRLF whatever the platform.
     */
    private static void writeLine(String line) {
        try {
            logWriter.append(line + "\r\n");
            logWriter.flush();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
