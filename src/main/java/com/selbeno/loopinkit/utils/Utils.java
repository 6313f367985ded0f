package com.selbeno.loopinkit.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Helpers of the SDK: the old game SDK's files, fragment switching in the login area, and text.
 */
public class Utils {

    /**
     * The old game SDK kept its files in a folder named after the app's package on the external
     * storage.
     */
    private static File getOldFile(String packageName, String fileName) {
        return new File(new File(Environment.getExternalStorageDirectory(), packageName), fileName);
    }

    /**
     * Text of an old SDK file, or "" when there is none.
     */
    public static String getStringFromOldFile(String packageName, String fileName) {
        File file = getOldFile(packageName, fileName);
        if (!file.isFile()) {
            return "";
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static boolean isGetFile(String packageName, String fileName) {
        return getOldFile(packageName, fileName).isFile();
    }

    public static void deleteFile(String packageName, String fileName) {
        File file = getOldFile(packageName, fileName);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Hides the current fragment and shows the target one in the container, adding it under the
     * tag when it is not there yet.
     */
    public static void hideToFragment(Fragment from, Fragment to, FragmentManager fragmentManager, String tag, int containerId) {
        FragmentTransaction transaction = fragmentManager.beginTransaction().hide(from);
        Fragment existing = fragmentManager.findFragmentByTag(tag);
        if (existing != null) {
            transaction.show(existing);
        } else {
            transaction.add(containerId, to, tag);
        }
        transaction.commit();
    }

    /**
     * Removes the current fragment and shows the target one; a fragment already there under the
     * tag (e.g. the hidden login screen) is shown instead of the new one.
     */
    public static void removeToFragment(Fragment from, Fragment to, FragmentManager fragmentManager, String tag, int containerId) {
        FragmentTransaction transaction = fragmentManager.beginTransaction().remove(from);
        Fragment existing = fragmentManager.findFragmentByTag(tag);
        if (existing != null && existing != from) {
            transaction.show(existing);
        } else {
            transaction.add(containerId, to, tag);
        }
        transaction.commit();
    }

    /**
     * True in landscape.
     */
    public static boolean isScreenChange(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * URL-decodes the text; null stays null.
     */
    public static String decodeString(String text) {
        if (text == null) {
            return null;
        }
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }
}
