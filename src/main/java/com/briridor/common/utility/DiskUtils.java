package com.briridor.common.utility;

import java.io.File;

/**
 * The common directories that initCommonDirectories sets up, and small file helpers.
 */
public final class DiskUtils {

    public enum InitResult {
        SUCCESS,
        FILE_SYSTEM_UNAVAILABLE,
        ROOT_DIRECTORY_UNAVAILABLE,
        ROOT_CREATION_FAILED
    }

    private static volatile String sRootDirectory;
    private static volatile String sKeystoreRootDirectory;

    private DiskUtils() {
    }

    public static boolean mkdirs(File dir) {
        return dir.mkdirs() || dir.isDirectory();
    }

    public static String getRootDirectory() {
        return sRootDirectory;
    }

    public static void setRootDirectory(String path) {
        sRootDirectory = path;
    }

    public static String getKeystoreRootDirectory() {
        return sKeystoreRootDirectory;
    }

    public static void setKeystoreRootDirectory(String path) {
        sKeystoreRootDirectory = path;
    }

    /** @return the size in bytes of the file at path, 0 where there is none. */
    public static long getFileSize(String path) {
        if (path == null) return 0;
        File f = new File(path);
        return f.isFile() ? f.length() : 0;
    }
}
