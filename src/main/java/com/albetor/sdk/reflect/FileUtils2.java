package com.albetor.sdk.reflect;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.zip.GZIPOutputStream;

/**
 * File helpers used by the loggers, the event store and the native loader.
 */
public final class FileUtils2 {
    private FileUtils2() {
    }

    /**
     * Copies src to dst, replacing dst. The parent directory of dst is created when missing.
     */
    public static void copy(File src, File dst) throws IOException {
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst, false);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.flush();
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    public static void copyFile(File src, File dst) throws IOException {
        copy(src, dst);
    }

    /**
     * Deletes a file or a whole directory tree.
     */
    public static boolean delete(File file) {
        return FileUtils.deleteRecursive(file);
    }

    /**
     * Deletes a single file; directories are left alone.
     */
    public static boolean deleteFile(File file) {
        return file != null && file.isFile() && file.delete();
    }

    public static boolean exists(File file) {
        return file != null && file.exists();
    }

    public static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.max(32, data.length / 2));
        GZIPOutputStream gz = new GZIPOutputStream(bos);
        try {
            gz.write(data);
        } finally {
            gz.close();
        }
        return bos.toByteArray();
    }

    public static byte[] readBytes(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream((int) Math.max(32, file.length()));
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bos.write(buffer, 0, n);
            }
            return bos.toByteArray();
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Sorts newest first (by modification time, then by name), so callers keep the most recent
     * files when they cap a directory.
     */
    public static void sort(File[] files) {
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                long diff = b.lastModified() - a.lastModified();
                if (diff != 0) {
                    return diff > 0 ? 1 : -1;
                }
                return b.getName().compareTo(a.getName());
            }
        });
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
