package com.nornelin.icokit.config;

/**
 * Fixed values shared by the community kit.
 */
public class Constant {
    /**
     * Folder of the unzipped H5 bundle and of the kit's temporary files. It is the folder behind
     * the base URL "file:///mnt/sdcard/loopin/" that the web pages are loaded with, and ends in "/".
     */
    public static final String SDPATH = "/mnt/sdcard/loopin/";
}
