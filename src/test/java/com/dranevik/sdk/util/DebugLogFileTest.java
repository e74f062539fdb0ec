package com.dranevik.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)  // the util package needs no app setup
public class DebugLogFileTest {

    /**
     * Debug mode (setLoggingEnabled) needs WRITE_EXTERNAL_STORAGE for the default external log:
     * without it nothing is enabled or written; with it each record is appended to the file.
     */
    @Test
    public void debugModeWritesRecordsToLogFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Logger.create(app);
        Logger.setLoggingEnabled(true);
        Logger.i("before permission", null);

        shadowOf(app).grantPermissions(Permissions.WRITE_EXTERNAL_STORAGE);
        Logger.setLoggingEnabled(true);
        Logger.i("after permission", Logger.createParams("Key>Value"));

        File log = new File(Logger.getLogFilePath());
        String text = "";
        for (int i = 0; i < 100 && !text.contains("after permission"); i++) {
            Thread.sleep(50);  // each record is written by its own AsyncTask
            text = log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
        }
        assertTrue(text, text.contains("<What>: INFO <Where>: DebugLogFileTest -> debugModeWritesRecordsToLogFile"));
        assertTrue(text, text.contains("\"Key\" > (Value) <Comment>: after permission."));
        assertFalse(text, text.contains("before permission"));

        // a log in the cache directory is shared through the provider's published URI
        Robolectric.buildContentProvider(Logger.CachedFileProvider.class).create();
        Files.write(new File(app.getCacheDir(), Logger.LOG_FILE_NAME).toPath(), "cached".getBytes(StandardCharsets.UTF_8));
        try (InputStream in = app.getContentResolver().openInputStream(Logger.CachedFileProvider.getLogFileUri())) {
            assertEquals("cached", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
