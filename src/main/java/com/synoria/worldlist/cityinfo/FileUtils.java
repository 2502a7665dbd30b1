package com.synoria.worldlist.cityinfo;

import com.synoria.utils.SynoriaApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File copying and deleting for the map data: single files, whole directories, and moving the
 * map data to another storage (copyMap), which stops when the move is cancelled.
 */
public class FileUtils {

    private static final int BUFFER_SIZE = 64 * 1024;

    /** Copies source to target, replacing target; the target's folder is created if needed. */
    public static void copyFile(File source, File target) throws IOException {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                out.flush();
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /** Copies the directory sourceDir with everything in it to targetDir. */
    public static void copyDirectiory(String sourceDir, String targetDir) throws IOException {
        copyTree(new File(sourceDir), new File(targetDir), false);
    }

    /**
     * Copies the map data directory sourcePath into targetPath. The copy stops as soon as the
     * move is cancelled (SynoriaApplication.isChangeStoragePosition cleared); the callback is
     * then told copyCancel, otherwise copySuccess when everything is copied.
     */
    public static void copyMap(String sourcePath, String targetPath, CopyMapCallBack callBack) throws IOException {
        boolean complete = copyTree(new File(sourcePath), new File(targetPath), true);
        if (callBack != null) {
            if (complete) {
                callBack.copySuccess();
            } else {
                callBack.copyCancel();
            }
        }
    }

    /** Returns false when a cancellable copy was cancelled. */
    private static boolean copyTree(File source, File target, boolean cancellable) throws IOException {
        if (cancellable && !SynoriaApplication.isChangeStoragePosition) {
            return false;
        }
        if (source.isDirectory()) {
            if (!target.exists() && !target.mkdirs()) {
                throw new IOException("cannot create " + target);
            }
            File[] children = source.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (!copyTree(child, new File(target, child.getName()), cancellable)) {
                        return false;
                    }
                }
            }
        } else if (source.isFile()) {
            copyFile(source, target);
        }
        return true;
    }

    /** Deletes the file; false if it is missing or cannot be deleted. */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    /** Deletes the directory and everything in it; false if it is missing or something stays. */
    public static boolean deleteDirectory(String path) {
        File dir = new File(path);
        if (!dir.exists() || !dir.isDirectory()) {
            return false;
        }
        boolean ok = true;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    ok &= deleteDirectory(child.getAbsolutePath());
                } else {
                    ok &= child.delete();
                }
            }
        }
        return dir.delete() && ok;
    }

    public interface CopyMapCallBack {
        void copySuccess();

        void copyCancel();
    }
}
