/*
 * Unpacks every entry of a zip archive into an output folder on an AsyncTask background thread.
 * The result is the total number of bytes written. Directories are created as they are met, and
 * parent folders are made for files whose directory entry comes later or is missing. Existing
 * files are skipped unless mReplaceAll is true. The first IOException stops the whole extraction,
 * and the count written so far is still returned.
 */
package com.nornelin.icokit.network;

import android.content.Context;
import android.os.AsyncTask;

import com.selbeno.loopinkit.utils.LLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks a zip file (the H5 bundle dist.zip) into a folder in the background.
 */
public class ZipExtractorTask extends AsyncTask<Void, Void, Long> {

    private final File mInput;
    private final File mOutput;
    /**
     * true: files already in the folder are overwritten; false: they are kept.
     */
    private final boolean mReplaceAll;

    /**
     * The context argument is not stored. Both paths are wrapped in File objects at once, and
     * nothing is read until the task executes.
     */
    public ZipExtractorTask(String in, String out, Context context, boolean replaceAll) {
        mInput = new File(in);
        mOutput = new File(out);
        mReplaceAll = replaceAll;
    }

    @Override
    protected Long doInBackground(Void... params) {
        return unzip();
    }

    /**
     * Returns the number of bytes written.
     */
    private long unzip() {
        long extractedSize = 0L;
        ZipFile zip = null;
        try {
            zip = new ZipFile(mInput);
            // Creates the root folder up front so entries at the top level have somewhere to go.
            if (!mOutput.exists()) {
                mOutput.mkdirs();
            }
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File destination = new File(mOutput, entry.getName());
                if (entry.isDirectory()) {
                    destination.mkdirs();
                    continue;
                }
                // With mReplaceAll false, a file that already exists keeps its current content and
                // adds nothing to the byte count.
                if (destination.exists() && !mReplaceAll) {
                    continue;
                }
                // Needed because an archive may list a file before its directory entry, or have no
                // directory entry at all.
                if (!destination.getParentFile().exists()) {
                    destination.getParentFile().mkdirs();
                }
                // If copy throws, this entry's bytes are not added, and the catch below ends the
                // loop for all remaining entries.
                extractedSize += copy(zip.getInputStream(entry), new FileOutputStream(destination));
            }
        } catch (IOException e) {
            LLogger.e("unzip error: " + e.getMessage());
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Returned even after an error, so 0 can mean an empty archive, every file skipped, or a
        // failure on the first entry.
        return extractedSize;
    }

    /**
     * Closes both streams in finally, so each entry's streams are released even when a read or
     * write throws.
     */
    private long copy(InputStream in, OutputStream out) throws IOException {
        long total = 0;
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                total += read;
            }
            out.flush();
        } finally {
            in.close();
            out.close();
        }
        return total;
    }
}
