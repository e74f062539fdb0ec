/*
 * Builds one log record per call with a timestamp, level, calling class and method, optional
 * key-value params and a comment, then prints it to the Android log and appends it to a text file
 * on a background task. The file is regularly copied into a one-entry zip. create must run first:
 * it stores the context and storage type, installs a crash handler that logs stack traces as FATAL
 * records, and restores the enabled flag from shared preferences. The storage type chooses between
 * the app cache directory and a folder under external storage. A nested content provider serves
 * files by name from the cache directory.
 */
package com.dranevik.sdk.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;

public class Logger {
    private static final String QUESTION = "?";
    private static final String EXCLAMATION = "!";
    private static final String INFO = "INFO ";
    private static final String ERROR = "ERROR ";
    private static final String FATAL = "FATAL ";
    private static final String DOT = ".";
    private static final String DASH = "-";
    private static final String SPACE = " ";
    private static final String COMMA = ",";
    private static final String CLASS_METHOD_DELIMITER = " -> ";
    private static final String WHEN = "<When>: ";
    private static final String WHERE = "<Where>: ";
    private static final String WHAT = "<What>: ";
    private static final String PARAMS = "<Params>: ";
    private static final String COMMENT = "<Comment>: ";
    private static final String QUOTE = "\"";
    private static final String LEFT_ANGLE = "<";
    private static final String RIGHT_ANGLE = ">";
    private static final String LEFT_BRACKET = "(";
    private static final String RIGHT_BRACKET = ")";
    private static final String EQUALITY = "=";

    /**
     * Tag for every console record.
     */
    public static final String TAG = "Targeting_402_SDK";

    public static final String LOG_FILE_NAME = "debug.txt";
    public static final String ZIP_FILE_NAME = "debug.zip";
    public static final String LOG_DIRECTORY = "targeting_402";

    /**
     * Used both as the initial in-memory flag and as the fallback when no preference has been
     * stored yet.
     */
    public static final boolean LOGGING_ENABLED_DEFAULT = false;

    public enum StorageType {
        INTERNAL, EXTERNAL
    }

    /**
     * Set only by create; while null, log writes nothing and the preference helpers do nothing.
     */
    private static Context sContext;
    private static boolean sLoggingEnabled = LOGGING_ENABLED_DEFAULT;
    /**
     * Null before create, and any value other than INTERNAL resolves paths under external storage.
     */
    private static StorageType sStorageType;

    public static void create(Context ctx) {
        create(ctx, StorageType.EXTERNAL);
    }

    /**
     * The crash handler captures whatever default handler is installed at this moment, and
     * restoring the saved flag last means a stored true switches logging on straight away.
     */
    public static void create(Context ctx, StorageType storageType) {
        sContext = ctx;
        sStorageType = storageType;
        registerExceptionHandler(ctx);
        restoreLoggerPrefs();
    }

    private static void registerExceptionHandler(Context ctx) {
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(ctx));
    }

    /**
     * Example: i("started", createParams("id>7")) called from MainActivity.onCreate yields a blank
     * line, then "<When>: [time] <What>: INFO <Where>: MainActivity -> onCreate:42 <Params>: "id"
     * > (7) <Comment>: started." after cleanup removes doubled spaces.
     */
    private static void log(String type, Map<String, String> params, String comment) {
        if (sLoggingEnabled && sContext != null) {
            // True starts the record with a blank line, so records in the file are separated by an
            // empty line.
            RecordBuilder recordBuilder = new RecordBuilder(true);
            recordBuilder.addDateTime();
            recordBuilder.addType(WHAT + type);
            recordBuilder.addWhere();
            recordBuilder.addParams(params);
            recordBuilder.addComment(comment);
            recordBuilder.addDot();

            String record = recordBuilder.build();
            // Console output happens synchronously, while the file append is handed to a separate
            // task for each record.
            writeLogToConsole(record);
            writeLogToFile(record);
        }
    }

    /**
     * params may be null, which is what createParams returns for no arguments; the params section
     * is then left out.
     */
    public static void i(String infoComment, Map<String, String> params) {
        log(INFO, params, infoComment);
    }

    public static void e(String errorComment, Map<String, String> params) {
        log(ERROR, params, errorComment);
    }

    /**
     * Called only from the crash handler, with the full stack trace as the comment.
     */
    private static void fatal(String fatalMessage) {
        log(FATAL, null, fatalMessage);
    }

    private static void writeLogToConsole(String record) {
        Log.i(TAG, record);
    }

    private static void writeLogToFile(String logString) {
        WriteLogTask writeLogTask = new WriteLogTask(logString);
        writeLogTask.execute();
    }

    /**
     * Resolved on every call, so the file location follows the current storage type.
     */
    public static String getLogFilePath() {
        return sStorageType == StorageType.INTERNAL ? getInternalFilePath(LOG_FILE_NAME) : getExternalFilePath(LOG_FILE_NAME);
    }

    private static String getInternalFilePath(String fileName){
        return getInternalDirectoryPath() + File.separator + fileName;
    }

    public static String getLogZipFilePath() {
        return sStorageType == StorageType.INTERNAL ? getInternalFilePath(ZIP_FILE_NAME) : getExternalFilePath(ZIP_FILE_NAME);
    }

    /**
     * Skips stack frames up to the first one from Logger or its nested classes, then returns the
     * first later frame from another class. For a call from MainActivity.onCreate, that skips
     * getStackTrace, getWhere, addWhere, log and i. The result has the form "MainActivity ->
     * onCreate:42", or is empty if no frame qualifies.
     */
    private static String getWhere() {
        String className = Logger.class.getName();

        StackTraceElement[] stElements = Thread.currentThread().getStackTrace();
        boolean found = false;

        String where = "";
        for (int i = 0; i < stElements.length; i++) {
            StackTraceElement ste = stElements[i];
            if (found) {
                if (!ste.getClassName().startsWith(className)) {
                    try {
                        Class<?> clazz = Class.forName(ste.getClassName());
                        where = getClassName(clazz) + CLASS_METHOD_DELIMITER + ste.getMethodName() + ":" + ste.getLineNumber();
                        break;
                    } catch (ClassNotFoundException e) {
                        // frames whose class can't be loaded are skipped
                    }
                }
            } else {
                if (ste.getClassName().startsWith(className)) {
                    found = true;
                }
            }
        }

        return where;
    }

    /**
     * Anonymous classes have an empty simple name, so the enclosing class is used instead; an
     * anonymous listener inside MainActivity reports "MainActivity".
     */
    private static String getClassName(Class<?> clazz) {
        if (clazz != null) {
            if (!TextUtils.isEmpty(clazz.getSimpleName())) {
                return clazz.getSimpleName();
            }
            return getClassName(clazz.getEnclosingClass());
        }
        return "";
    }

    @NonNull
    private static String getExternalFilePath(String fileName) {
        return getExternalDirectoryPath() + File.separator + fileName;
    }

    /**
     * Creates the directory on demand, so the path is usable before the first write.
     */
    @NonNull
    private static String getExternalDirectoryPath() {
        String logDirectoryPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + LOG_DIRECTORY;
        File dir = new File(logDirectoryPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return logDirectoryPath;
    }

    /**
     * Needs create to have run first, because it reads the stored context.
     */
    public static File getInternalDirectoryPath(){
        return sContext.getCacheDir();
    }


    /**
     * Turning logging on with external storage needs the write permission; without it the call
     * returns and neither the flag nor the preference changes. Turning logging off always goes
     * through. Before create the storage type is null, so the check is skipped.
     */
    public static void setLoggingEnabled(boolean loggingEnabled) {
        if (loggingEnabled && sStorageType == StorageType.EXTERNAL) {
            if (!Permissions.checkPermission(sContext, Permissions.WRITE_EXTERNAL_STORAGE)) {
                return;
            }
        }

        sLoggingEnabled = loggingEnabled;
        persistLoggingEnabled(loggingEnabled);
    }

    /**
     * Each argument is "key>value" split on '>'. Only exactly two parts are kept: "a>b" gives a=b,
     * "a>" and "a>b>c" are dropped, and ">b" stores an empty key. A repeated key keeps its last
     * value. No arguments, or null, returns null instead of an empty map.
     */
    public static Map<String, String> createParams(String... params) {
        Map<String, String> result = new HashMap<>(params != null ? params.length : 0);
        if (params == null || params.length == 0) {
            result = null;
        } else {
            for (int i = 0; i < params.length; i++) {
                int keyValueValidLength = 2;
                String[] arrKeyValue = params[i].split(RIGHT_ANGLE);
                if (arrKeyValue.length == keyValueValidLength) {
                    result.put(arrKeyValue[0], arrKeyValue[1]);
                }
            }
        }

        return result;
    }

    private static void persistLoggingEnabled(boolean loggingEnabled) {
        if (sContext != null) {
            LoggerPrefs.getInstance(sContext).saveEnabled(loggingEnabled);
        }
    }

    private static void restoreLoggerPrefs() {
        if (sContext != null) {
            sLoggingEnabled = LoggerPrefs.getInstance(sContext).getEnabled();
        }
    }

    /**
     * A new wrapper is created per call; every read and write goes straight to the private
     * preferences file.
     */
    private static class LoggerPrefs {
        protected static final int MODE = Context.MODE_PRIVATE;
        static final String NAME = "com.dranevik.sdk.logger";
        private static final String ENABLED = "enabled";

        protected Context mContext;

        private LoggerPrefs(Context mContext) {
            this.mContext = mContext;
        }

        static LoggerPrefs getInstance(Context ctx) {
            return new LoggerPrefs(ctx);
        }

        protected SharedPreferences getPrefs() {
            return mContext.getSharedPreferences(Logger.LoggerPrefs.NAME, Logger.LoggerPrefs.MODE);
        }

        protected SharedPreferences.Editor getPrefsEditor() {
            return getPrefs().edit();
        }

        void saveEnabled(boolean enabled) {
            // commit() writes synchronously on the calling thread.
            getPrefsEditor().putBoolean(Logger.LoggerPrefs.ENABLED, enabled).commit();
        }

        boolean getEnabled() {
            return getPrefs().getBoolean(ENABLED, LOGGING_ENABLED_DEFAULT);
        }
    }

    /**
     * Serves files from the app cache directory under the authority "<package>.sdk.files", which
     * is where the log and zip live when storage type is INTERNAL. Only openFile does anything;
     * the other operations return 0 or null.
     */
    public static class CachedFileProvider extends ContentProvider{

        /**
         * Static and filled in onCreate, so the URI getters give a usable authority only after the
         * provider has been created.
         */
        private static String sAuthority;

        private UriMatcher uriMatcher;

        public final static String CONTENT = "content://";

        public static final int URI_CODE = 1;

        @Override
        public boolean onCreate() {
            this.sAuthority = getContext().getPackageName() + ".sdk.files";  // as declared in the manifest
            this.uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
            this.uriMatcher.addURI(this.sAuthority, "*", URI_CODE);
            return true;
        }

        @Override
        public int update(Uri uri, ContentValues values,
                          String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder){
            return null;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode)
                throws FileNotFoundException {
            switch (this.uriMatcher.match(uri)) {
                case URI_CODE:
                    String filePath = this.getContext().getCacheDir() + File.separator + uri.getLastPathSegment();
                    File file = new File(filePath);
                    // only files directly inside the cache directory may be served
                    if (!isInsideCacheDir(file)) {
                        throw new FileNotFoundException("Unsupported uri: " + uri.toString());
                    }
                    return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE);
                default:
                    throw new FileNotFoundException("Unsupported uri: " + uri.toString());
            }
        }

        private boolean isInsideCacheDir(File file) {
            try {
                // The trailing separator keeps a sibling such as "cache2" from passing the prefix
                // test. Any IOException during canonicalisation counts as outside.
                String cacheDirPath = this.getContext().getCacheDir().getCanonicalPath() + File.separator;
                return file.getCanonicalPath().startsWith(cacheDirPath);
            } catch (IOException e) {
                return false;
            }
        }

        /**
         * The names match the file names WriteLogTask writes, so these URIs point at the live log
         * and zip.
         */
        public static final Uri getLogFileUri() {
            return Uri.parse(CONTENT + sAuthority + File.separator + LOG_FILE_NAME);
        }

        public static final Uri getZipFileUri() {
            return Uri.parse(CONTENT + sAuthority + File.separator + ZIP_FILE_NAME);
        }
    }

    /**
     * Wraps the previous default handler: the crash is recorded first, then passed on so the
     * platform's normal crash handling still runs.
     */
    public static class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
        private Thread.UncaughtExceptionHandler mDefaultHandler;
        private Context mContext;

        public UncaughtExceptionHandler(Context ctx) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            mContext = ctx;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw, true);
            ex.printStackTrace(pw);
            pw.flush();
            sw.flush();
            String stackTrace = sw.toString();
            // Writes a record only when logging is enabled and create has run; the file append
            // itself is asynchronous.
            fatal(stackTrace);

            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * Appends one record to the log file, then refreshes the zip. The counter is shared by all
     * tasks and starts at the threshold, so the first write zips. After that it counts up from 0,
     * and a zip follows every 26th write: writes 1, 27, 53 and so on. Any exception while writing
     * or zipping ends the task with nothing written further.
     */
    private static class WriteLogTask extends AsyncTask {
        private String mLog;

        private static final int MAX_FILE_SIZE = 4_500_000;
        private static final int ZIP_COUNTER_THRESHOLD = 25;
        private static int sZipCounter = ZIP_COUNTER_THRESHOLD;

        public WriteLogTask(String logString) {
            mLog = logString;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                // The writer closes the stream even if the append throws.
                try (OutputStreamWriter streamWriter = new OutputStreamWriter(openOutputStream())) {
                    streamWriter.append(mLog);
                    streamWriter.flush();
                }
                if (sZipCounter >= ZIP_COUNTER_THRESHOLD) {
                    sZipCounter = 0;
                    zipFile();
                } else {
                    sZipCounter++;
                }
            } catch (Exception e) {
            }

            return null;
        }

        /**
         * Rebuilds the zip from scratch rather than appending. It holds a single debug.txt entry
         * with the full current log, copied in 1024-byte chunks.
         */
        private void zipFile() throws IOException {
            FileOutputStream fileOutputStream = new FileOutputStream(getLogZipFilePath());
            try (ZipOutputStream zipOutputStream = new ZipOutputStream(fileOutputStream)) {
                ZipEntry zipEntry = new ZipEntry(LOG_FILE_NAME);
                zipOutputStream.putNextEntry(zipEntry);

                File file = new File(getLogFilePath());
                if (file != null) {
                    try (FileInputStream fileInputStream = new FileInputStream(file)) {
                        byte[] buf = new byte[1024];
                        int bytesRead;
                        while ((bytesRead = fileInputStream.read(buf)) > 0) {
                            zipOutputStream.write(buf, 0, bytesRead);
                        }
                    }
                }

                zipOutputStream.closeEntry();
            }
        }

        private static FileOutputStream openOutputStream() throws IOException {
            final String filePath = getLogFilePath();
            File logFile = new File(filePath);
            if (!logFile.exists()) {
                logFile.createNewFile();
            }

            // Opened in append mode, so records build up across calls and app runs.
            return new FileOutputStream(filePath, true);
        }

        /**
         * True only when the log file exists and is longer than 4,500,000 bytes; any exception
         * gives false.
         */
        private boolean checkFileSizeMoreThanMax() {
            boolean tooLarge = false;
            try {
                File logFile = new File(getLogFilePath());
                if (logFile != null && logFile.length() > MAX_FILE_SIZE) {
                    tooLarge = true;
                }
            } catch (Exception e) {
            }

            return tooLarge;
        }
    }

    private static class RecordBuilder {
        private StringBuilder mResultLog;

        /**
         * True starts the record with a blank line, false with a single newline.
         */
        public RecordBuilder(boolean addBreakLine) {
            mResultLog = new StringBuilder();
            if (addBreakLine) {
                addBreakLine();
            } else {
                addCarriageReturn();
            }
        }

        public void addBreakLine() {
            mResultLog.append("\n\n");
        }

        public void addCarriageReturn() {
            mResultLog.append("\n");
        }

        public void addDateTime() {
            mResultLog.append(WHEN);
            mResultLog.append("[");
            // Uses the ISO date-time pattern from DateFormatUtils in the device's default time
            // zone.
            mResultLog.append(DateFormatUtils.format(Calendar.getInstance().getTime(), DateFormatUtils.ISO_DATETIME_FORMAT.getPattern()));
            mResultLog.append("]");
            mResultLog.append(SPACE);
        }

        public void addType(String type) {
            mResultLog.append(type);
            mResultLog.append(SPACE);
        }

        public void addWhere() {
            mResultLog.append(WHERE);
            mResultLog.append(getWhere());
            mResultLog.append(SPACE);
        }

        /**
         * Each entry becomes "key" > (value) followed by a space. Order follows the map's
         * iteration order, which is unordered for the HashMap from createParams. Null or empty
         * maps add nothing.
         */
        public void addParams(Map<String, String> params) {
            if (params != null && !params.isEmpty()) {
                mResultLog.append(PARAMS);
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    mResultLog.append(QUOTE);
                    mResultLog.append(entry.getKey());
                    mResultLog.append(QUOTE);
                    mResultLog.append(SPACE);
                    mResultLog.append(RIGHT_ANGLE);
                    mResultLog.append(SPACE);
                    mResultLog.append(LEFT_BRACKET);
                    mResultLog.append(entry.getValue());
                    mResultLog.append(RIGHT_BRACKET);
                    mResultLog.append(SPACE);
                }
                mResultLog.append(SPACE);
            }
        }

        public void addComment(String comment) {
            // Null or empty comments leave out the whole comment section.
            if (!StringUtils.isEmpty(comment)) {
                mResultLog.append(COMMENT);
                mResultLog.append(comment);
            }
        }

        public void addDot() {
            mResultLog.append(DOT);
        }

        public String build() {
            String result = mResultLog.toString();

            return cleanResult(result);
        }

        /**
         * Removes the space before the final dot and collapses the doubled spaces left by adjacent
         * sections. This also alters the same patterns inside the comment or param text.
         */
        private String cleanResult(String result) {
            return result.replace(" .", ".").replace("  ", " ");
        }
    }
}
