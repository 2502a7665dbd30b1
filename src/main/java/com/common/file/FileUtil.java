package com.common.file;

import com.common.utils.CommonConstant;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * Small named text files in the folder the apps share (CommonConstant.getShareDataPath()), and
 * moving and deleting files and folders.
 */
public class FileUtil {

    private static File namedFile(String name) {
        return new File(CommonConstant.getShareDataPath(), name);
    }

    /**
     * Replaces the content of the named file with the text (UTF-8).
     */
    public static void writeString(String content, String name) throws IOException {
        File file = namedFile(name);
        OutputStream out = new FileOutputStream(file, false);
        try {
            out.write((content == null ? "" : content).getBytes("UTF-8"));
            out.flush();
        } finally {
            out.close();
        }
    }

    /**
     * The content of the named file, lines joined with "\n"; throws when there is no such file.
     */
    public static StringBuilder readString(String name) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(namedFile(name)), "UTF-8"));
        try {
            String line;
            boolean first = true;
            while ((line = reader.readLine()) != null) {
                if (!first) {
                    sb.append("\n");
                }
                sb.append(line);
                first = false;
            }
        } finally {
            reader.close();
        }
        return sb;
    }

    /**
     * Deletes the file, or the folder with all it holds.
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        file.delete();
    }

    /**
     * Deletes the folder at the path with all it holds.
     */
    public static void delFolder(String folderPath) {
        if (folderPath == null) {
            return;
        }
        deleteFile(new File(folderPath));
    }

    /**
     * Moves the file to dest, replacing a file there; copies and deletes where it cannot be
     * renamed (another storage). Returns whether it was moved.
     */
    public static boolean cutFile(File src, File dest) {
        if (src == null || dest == null || !src.exists() || src.isDirectory()) {
            return false;
        }
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (dest.exists()) {
            dest.delete();
        }
        if (src.renameTo(dest)) {
            return true;
        }
        try {
            copy(src, dest);
        } catch (IOException e) {
            e.printStackTrace();
            dest.delete();
            return false;
        }
        return src.delete();
    }

    /**
     * Moves the folder (or file) at srcPath to destPath. A folder's content is merged into the
     * folder at destPath, replacing files of the same name; the emptied source folder is removed.
     */
    public static boolean cutDirectiory(String srcPath, String destPath) {
        File src = new File(srcPath);
        File dest = new File(destPath);
        if (!src.exists()) {
            return false;
        }
        if (src.isFile()) {
            return cutFile(src, dest);
        }
        if (!dest.exists() && src.renameTo(dest)) {
            return true;
        }
        if (!dest.exists()) {
            dest.mkdirs();
        }
        boolean ok = true;
        File[] children = src.listFiles();
        if (children != null) {
            for (File child : children) {
                ok &= cutDirectiory(child.getAbsolutePath(), new File(dest, child.getName()).getAbsolutePath());
            }
        }
        src.delete();
        return ok;
    }

    private static void copy(File src, File dest) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dest);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
