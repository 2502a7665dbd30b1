package com.albetor.sdk.reflect;

import java.io.File;

public final class FileUtils {
    private FileUtils() {
    }

    /**
     * Deletes a file, or a directory with everything below it. Returns whether the path is gone.
     */
    public static boolean deleteRecursive(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        return file.delete();
    }
}
