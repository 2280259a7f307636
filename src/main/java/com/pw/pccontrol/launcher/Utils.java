/*
 * Static helpers for the launcher: run a shell command through Windows cmd, find the folder the
 * code was loaded from, load a properties file and write a text file.
 */
package com.pw.pccontrol.launcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Properties;

public class Utils {

    public static InputStream exec(String command) {
        try {
            // Going through "cmd /c" lets callers chain commands with &&. The process is not
            // waited for, and its output stream is returned to the caller; null is returned if
            // starting fails.
            Process p = Runtime.getRuntime().exec("cmd /c " + command);
            return p.getInputStream();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getClassDir(Class clz) {
        String root;
        {
            String classPath = clz.getName().replace(".", "/");
            URL clzPath = clz.getResource("/" + classPath + ".class");
            // For a class inside a jar the path looks like "file:/dir/app.jar!/pkg/C.class"; for a
            // classes folder it is a plain file path.
            String p = clzPath.getPath();
            if (p.startsWith("file:")) {
                if (p.length() > 5)
                    p = p.substring(5);
                // Keeps the jar path before "!" and returns its folder, "/dir/".
                String[] strings = p.split("!");
                p = strings[0];
                root = new File(p).getParent() + File.separator;
            } else {
                // For a classes folder, the classpath root "file:/proj/classes/" loses "file:" and
                // then its last segment, giving "/proj/".
                root = clz.getResource("/").toString().substring(5);
                root = new File(root).getParent() + File.separator;
            }
        }
        try {
            // Decoding twice also undoes double encoding: %2520 becomes %20 and then a space.
            root = URLDecoder.decode(root, "utf-8");
            root = URLDecoder.decode(root, "utf-8");
        } catch (UnsupportedEncodingException ex) {
            Logger.logError(Utils.class, ex);
        }

        // Turns every slash into the platform separator so the result can be joined with
        // File.separator.
        if (File.separator.equals("\\")) {
            root = root.replace("/", File.separator);
        } else {
            root = root.replace("\\", File.separator);
        }

        return root;
    }

    /**
     * A missing file throws FileNotFoundException to the caller. A read error is only logged, and
     * whatever was loaded, possibly nothing, is returned.
     */
    public static Properties loadProperties(String file) throws FileNotFoundException {
        Properties properties = new Properties();
        InputStream in = new FileInputStream(file);
        try {
            properties.load(in);
        } catch (IOException e) {
            Logger.logError(Utils.class, e);
        } finally {
            try {
                in.close();
            } catch (IOException ex) {
            }
        }

        return properties;
    }

    /**
     * Returns 1 on success and -1 if the file cannot be created or written. Missing parent folders
     * are created first.
     */
    public static int writeFile(String path, String text, boolean append) {
        File file = new File(path);

        file.getParentFile().mkdirs();

        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException ex) {
                ex.printStackTrace();
                return -1;
            }
        }

        FileWriter writer = null;
        try {
            // Opened in overwrite mode, so any existing content is replaced by text.
            writer = new FileWriter(path, false);
            writer.write(text);
        } catch (IOException ex) {
            ex.printStackTrace();
            return -1;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        return 1;
    }

}
