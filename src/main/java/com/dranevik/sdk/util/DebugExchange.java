package com.dranevik.sdk.util;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Hands the debug log to another app (mail, messenger) chosen by the user.
 */
public class DebugExchange {

    private static final String MIME_TYPE_ZIP = "application/zip";
    private static final String SUBJECT = "Targeting 402 SDK debug log, instance ";
    private static final String TEXT = "InstanceId: ";
    private static final String CHOOSER_TITLE = "Send debug log";

    /**
     * Shares the zipped log through CachedFileProvider, which serves only the cache directory, so
     * a zip kept on external storage is copied there first. The zip is attached only when one
     * exists; the instance id goes in the subject and text either way. Needs Logger.create().
     */
    public static void sendInfo(Context ctx, String instanceId) {
        File zip = new File(Logger.getLogZipFilePath());
        File sharedZip = new File(Logger.getInternalDirectoryPath(), Logger.ZIP_FILE_NAME);
        if (zip.exists() && !zip.equals(sharedZip)) {
            try {
                copyFile(zip, sharedZip);
            } catch (IOException e) {
                Logger.e(e.getMessage(), null);
            }
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(MIME_TYPE_ZIP);
        intent.putExtra(Intent.EXTRA_SUBJECT, SUBJECT + instanceId);
        intent.putExtra(Intent.EXTRA_TEXT, TEXT + instanceId);
        if (sharedZip.exists()) {
            intent.putExtra(Intent.EXTRA_STREAM, Logger.CachedFileProvider.getZipFileUri());
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        Logger.i(null, Logger.createParams("InstanceId>" + instanceId));

        Intent chooser = Intent.createChooser(intent, CHOOSER_TITLE);
        // The context may be the application rather than an activity.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(chooser);
    }

    private static void copyFile(File from, File to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[1024];
            int bytesRead;
            while ((bytesRead = in.read(buf)) > 0) {
                out.write(buf, 0, bytesRead);
            }
        }
    }
}
