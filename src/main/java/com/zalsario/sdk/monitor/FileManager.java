/*
 * Reads whole files into memory and deletes files by path, logging failures instead of throwing
 * them. readAsset loads an asset from the app package into a String. readFileBytes and
 * countFileChunks read a File in 1024-byte steps, returning either its bytes or its number of
 * reads. deleteFile removes a path if it exists. Every method is static and they share only the
 * log tag, so no set-up or call order is needed.
 */
package com.zalsario.sdk.monitor;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileManager {
    private static final String logTag = com.albetor.sdk.reflect.Logger.getTag("");

    /**
     * Returns null for a null context and an empty string if the asset can't be opened. Otherwise
     * it returns the bytes read, decoded with the platform default charset. If a read fails
     * partway, the text read so far is still returned.
     */
    public static String readAsset(Context context, String jsFileName) {
        if (null == context) {
            com.albetor.sdk.reflect.Logger.debug(logTag, "FileManager.getJavaFile(): Inputs is null");
            return null;
        }

        String ret = "";
        InputStream input = null;
        ByteArrayOutputStream outputStream = null;
        try {
            input = context.getResources().getAssets().open(jsFileName);
            byte[] buffer = new byte[1024 * 4];
            int readLen = 0;
            outputStream = new ByteArrayOutputStream();
            while (true) {
                try {
                    // The loop stops at end of stream, when read returns -1. Read returns 0 only
                    // for an empty buffer, so the greater-than-zero test doesn't end the loop
                    // early.
                    if (!((readLen = input.read(buffer)) > 0)) break;
                    outputStream.write(buffer, 0, readLen);
                } catch (IOException e) {
                    com.albetor.sdk.reflect.Logger.error(logTag, e);
                    try {
                        outputStream.close();
                        input.close();
                    } catch (IOException e2) {
                        com.albetor.sdk.reflect.Logger.error(logTag, e2);
                    }
                    break;
                }
            }
            ret = outputStream.toString();
        } catch (Exception e) {
            com.albetor.sdk.reflect.Logger.error(logTag, e);
        } finally {
            // outputStream is set only after open succeeds, so input is non-null whenever this
            // block closes both. If open throws, neither is set and nothing is closed.
            if (outputStream != null) {
                try {
                    outputStream.close();
                    input.close();
                } catch (IOException e) {
                    com.albetor.sdk.reflect.Logger.error(logTag, e);
                }
            }
        }
        return ret;
    }

    /**
     * Returns the full contents, or an empty array for an empty file. Returns null for a null
     * file, for a path that isn't a regular file (missing or a directory), or on a read failure,
     * because bytes is assigned only after the loop finishes.
     */
    private static byte[] readFileBytes(File file) {
        if (file == null) {
            com.albetor.sdk.reflect.Logger.debug(logTag, "FileManager.readFile(): Inputs is null");
            return null;
        }

        if (file.isFile()) {
            byte[] bytes = null;
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(file);
                byte[] buffer = new byte[1024];
                int len = 0;
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                while ((len = fileInputStream.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
                bytes = bos.toByteArray();
            } catch (IOException e) {
                com.albetor.sdk.reflect.Logger.error(logTag, e);
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e1) {
                        com.albetor.sdk.reflect.Logger.error(logTag, e1);
                    }
                }
            } finally {
                try {
                    if (fileInputStream != null) {
                        fileInputStream.close();
                    }
                } catch (IOException e) {
                    com.albetor.sdk.reflect.Logger.error(logTag, e);
                }
            }

            return bytes;
        } else {
            com.albetor.sdk.reflect.Logger.debug(logTag, "File doesn't exist \uff01");
            return null;
        }
    }

    // number of 1024-byte reads needed for the file, -1 on failure
    private static int countFileChunks(File file) {
        if (file == null) {
            com.albetor.sdk.reflect.Logger.debug(logTag, "FileManager.lenOfFile(): Inputs is null");
            return -1;
        }

        if (file.isFile()) {
            int cnt = 0;
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(file);
                byte[] buffer = new byte[1024];
                // Counts read calls, not bytes: a 2500-byte file is typically read as 1024, 1024
                // and 452, giving 3, and an empty file gives 0. Because read may return fewer
                // bytes than asked, the count can be higher than the size divided by 1024, rounded
                // up.
                while ((fileInputStream.read(buffer)) != -1) {
                    ++cnt;
                }
            } catch (IOException e) {
                com.albetor.sdk.reflect.Logger.error(logTag, e);
                return -1;
            } finally {
                try {
                    if (fileInputStream != null) {
                        fileInputStream.close();
                    }
                } catch (Exception e) {
                    com.albetor.sdk.reflect.Logger.error(logTag, e);
                }
            }
            return cnt;
        } else {
            com.albetor.sdk.reflect.Logger.debug(logTag, "File doesn't exist \uff01");
            return -1;
        }
    }

    /**
     * Does nothing for null or for a path that doesn't exist. It returns no result, so the caller
     * can't tell whether the delete succeeded.
     */
    public static void deleteFile(String fileName) {
        if (fileName == null) {
            com.albetor.sdk.reflect.Logger.debug(logTag, "FileManager.deleteFile(): Inputs is null");
            return;
        }
        File f = new File(fileName);
        if (!f.exists()) {
            return;
        }
        String name = f.getName();
        if (f.delete()) {
            String.format("deleted file :\u3000%s", name);
        }
    }
}
