package com.nornelin.icokit.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.ResponseBody;

/**
 * Date, file and image helpers of the community kit.
 */
public class Utils {

    /**
     * Formats epoch seconds as a date: style 1 with the time ("2017-05-02 14:03"), any other style
     * the day only ("2017-05-02").
     */
    public static String getDateFromSeconds(String seconds, int style) {
        // Precondition: seconds is numeric text; otherwise Long.valueOf throws
        // NumberFormatException. For example, "1000" becomes 1000000 ms.
        String pattern = style == 1 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd";
        // Formatted in the device's default time zone and locale.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        return format.format(new Date(Long.valueOf(seconds) * 1000));
    }

    /**
     * MD5 of a file's bytes as lower-case hex; "" when the file cannot be read.
     */
    public static String generateHashMD5(String filePath) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        InputStream in = null;
        try {
            in = new FileInputStream(filePath);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        } catch (IOException e) {
            // A missing or unreadable file gives "" instead of throwing. Only a missing MD5
            // algorithm throws.
            return "";
        } finally {
            close(in);
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest()) {
            // "& 0xff" keeps each byte unsigned and %02x pads it, so 16 bytes always give 32 hex
            // characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static boolean getFileHave(String path) {
        return new File(path).exists();
    }

    /**
     * Writes a downloaded body to savePath + fileName, creating the folder when needed.
     */
    public static boolean writeResponseBodyToDisk(ResponseBody body, String savePath, String fileName) {
        File dir = new File(savePath);
        if (!dir.exists()) {
            // If the folder cannot be made, opening the file throws and false is returned.
            dir.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = body.byteStream();
            out = new FileOutputStream(new File(dir, fileName));
            copy(in, out);
            // True only after the whole body is copied. On false, a partly written file can
            // remain.
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * Copies a picked picture to destPath (the upload is sent from the copy) and returns destPath.
     */
    public static String saveLocalPath(Context context, String srcPath, String destPath) {
        File dest = new File(destPath);
        if (dest.getParentFile() != null && !dest.getParentFile().exists()) {
            dest.getParentFile().mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(srcPath);
            out = new FileOutputStream(dest);
            copy(in, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(in);
            close(out);
        }
        // Returns destPath whether or not the copy succeeded; errors are only printed.
        return destPath;
    }

    public static void deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * The picture's Uri, or null when the file is not a picture that can be decoded.
     */
    public static Uri judgeBitmapDimension(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the header for width and height; no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        // A failed decode leaves the sizes at 0 or -1, so both count as not a picture.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        return Uri.fromFile(file);
    }

    /**
     * Closes neither stream; callers close both in their finally blocks.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        out.flush();
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
