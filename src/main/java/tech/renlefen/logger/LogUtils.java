package tech.renlefen.logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Log lines kept in a file under the temporary folder (the app's cache folder on Android).
 */
public class LogUtils {
    /**
     * One Config is shared, so a change to globalTag applies to every later line.
     */
    private static final Config CONFIG = new Config();

    public static class Config {
        public String globalTag = "";
    }

    public static Config getConfig() {
        return CONFIG;
    }

    /** Appends one line to the log file; a failed write is dropped. */
    public static synchronized void file(String tag, String msg) {
        // The file is reopened on each call in append mode, so lines from earlier runs stay.
        File logFile = new File(System.getProperty("java.io.tmpdir"), "sudmgp.log");
        try (FileWriter writer = new FileWriter(logFile, true)) {
            // Each line holds the time in milliseconds, the global tag, the tag and the message.
            writer.write(System.currentTimeMillis() + " " + CONFIG.globalTag + " " + tag + ": " + msg + "\n");
        } catch (IOException ignored) {
        }
    }

    /**
     * Returns the whole stack trace text, with causes, as printStackTrace prints it.
     */
    public static String getErrorInfo(Throwable t) {
        StringWriter text = new StringWriter();
        t.printStackTrace(new PrintWriter(text));
        return text.toString();
    }
}
