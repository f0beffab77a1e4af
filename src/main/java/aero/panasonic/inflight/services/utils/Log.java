/*
 * Wraps android.util.Log with five level methods that each write to logcat and, when the matching
 * static switches are set, also echo to standard output or append a timestamped line to a text
 * file. A call passes only if the ordinal of CURRENT_LOG_LEVEL is at or below the ordinal of the
 * method's level. File output goes through appendLog, which lazily creates the log file, one
 * shared writer and a Calendar, all kept in static fields for the life of the process.
 */
package aero.panasonic.inflight.services.utils;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Calendar;

public class Log {

    // this is the minimum level that will be printed out to the console
    private final static LOG_LEVEL CURRENT_LOG_LEVEL = LOG_LEVEL.VERBOSE;

    // constants for the Log Level enum
    public enum LOG_LEVEL {
        /**
         * Order matters: the gate compares ordinals, so with VERBOSE (ordinal 0) as the current
         * level every method passes, while a current level of WARNING (ordinal 3) would let only w
         * and e through.
         */
        VERBOSE, INFO, DEBUG, WARNING, ERROR
    }

    private static boolean ENABLE_CONSOLE_LOGGING = false;
    /**
     * Final and false, so the level methods never reach appendLog; only a direct call to the
     * public appendLog writes to the file.
     */
    private static final boolean PRINT_TO_FILE = false;

    /**
     * Created on the first appendLog call and then reused, so every later line goes to the same
     * file through the same writer.
     */
    private static File logFile;
    private static BufferedWriter buf;
    private static Calendar calendar;

    private static String mPortalVersion;

    public static void setPortalVersion(String version) {
        mPortalVersion = version;
        d("ShellAppV1 Log", "PORTAL VERSION: " + mPortalVersion);
    }

    public static void v(String TAG, String msg) {
        if (CURRENT_LOG_LEVEL.ordinal() <= LOG_LEVEL.VERBOSE.ordinal()) {
            android.util.Log.v(TAG, msg);
            if (ENABLE_CONSOLE_LOGGING) {
                System.out.println("v:" + TAG + ":" + msg);
            }

            if (PRINT_TO_FILE) {
                appendLog(getFormattedCalendarTime() + " v:" + TAG + " msg:" + msg);
            }

        }
    }

    public static void i(String TAG, String msg) {
        if (CURRENT_LOG_LEVEL.ordinal() <= LOG_LEVEL.INFO.ordinal()) {
            android.util.Log.i(TAG, msg);
            if (ENABLE_CONSOLE_LOGGING) {
                System.out.println("i:" + TAG + ":" + msg);
            }
            if (PRINT_TO_FILE) {
                appendLog(getFormattedCalendarTime() + " i:" + TAG + " msg:" + msg);
            }
        }
    }

    public static void d(String TAG, String msg) {
        if (CURRENT_LOG_LEVEL.ordinal() <= LOG_LEVEL.DEBUG.ordinal()) {
            android.util.Log.d(TAG, msg);
            if (ENABLE_CONSOLE_LOGGING) {
                System.out.println("d:" + TAG + ":" + msg);
            }
            if (PRINT_TO_FILE) {
                appendLog(getFormattedCalendarTime() + " d:" + TAG + " msg:" + msg);
            }
        }
    }

    public static void w(String TAG, String msg) {
        if (CURRENT_LOG_LEVEL.ordinal() <= LOG_LEVEL.WARNING.ordinal()) {
            android.util.Log.w(TAG, msg);
            if (ENABLE_CONSOLE_LOGGING) {
                System.out.println("w:" + TAG + ":" + msg);
            }
            if (PRINT_TO_FILE) {
                appendLog(getFormattedCalendarTime() + " w:" + TAG + " msg:" + msg);
            }
        }
    }

    public static void e(String TAG, String msg) {
        if (CURRENT_LOG_LEVEL.ordinal() <= LOG_LEVEL.ERROR.ordinal()) {
            android.util.Log.e(TAG, msg);
            if (ENABLE_CONSOLE_LOGGING) {
                System.out.println("e:" + TAG + ":" + msg);
            }
            if (PRINT_TO_FILE) {
                appendLog(getFormattedCalendarTime() + " e:" + TAG + " msg:" + msg);
            }
        }
    }

    /**
     * Gated like e, but prints the stack trace to standard error rather than to logcat.
     */
    public static void exception(Exception e) {
        if (CURRENT_LOG_LEVEL.ordinal() <= LOG_LEVEL.ERROR.ordinal()) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized on the class so that concurrent callers neither race while creating the file
     * and writer nor interleave partial lines.
     */
    public synchronized static void appendLog(String text) {

        if (logFile == null) {
            File root = new File(Environment.getExternalStorageDirectory() + "/Download/" + "Panasonic" + "/");

            // mkdirs returns false when the folder already exists, hence the extra isDirectory
            // check.
            boolean success = root.mkdirs();

            if (success || root.isDirectory()) {
                if (calendar == null) {
                    calendar = Calendar.getInstance();
                }

                // Calendar.MONTH counts from zero, so one is added; the name is built as
                // day_month_year with no zero padding.
                logFile = new File(Environment.getExternalStorageDirectory() + "/Download/Panasonic/panasonic_log" + calendar.get(Calendar.DAY_OF_MONTH) + "_" + (calendar.get(Calendar.MONTH) + 1) + "_" + calendar.get(Calendar.YEAR) + ".txt");

                if (!logFile.exists()) {
                    try {
                        logFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        try {
            if (buf == null) {
                // Opened without the append flag, so the first write in a process starts the file
                // over.
                buf = new BufferedWriter(new OutputStreamWriter(
                        new FileOutputStream(logFile), "UTF-8"));
            }
            buf.append(text);
            buf.newLine();
            // Flushing after each line puts it on disk right away instead of waiting for the
            // buffer to fill.
            buf.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String getFormattedCalendarTime() {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }

        // The Calendar is created once and never refreshed, so this reports the hour and minute of
        // its creation; HOUR is the 12-hour field and neither value is zero-padded, so 9:05 prints
        // as 9:5.
        int hour = calendar.get(Calendar.HOUR);
        int min = calendar.get(Calendar.MINUTE);

        return hour + ":" + min;
    }
}
