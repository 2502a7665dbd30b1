package com.common.download;

import android.content.Context;

import com.synoria.shopplatform.utils.Debuglog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks a downloaded voice (TTS) package, "<zip folder><ttsId>.zip", into the voice folder
 * (DownloadMapUtils.getTTSPath(), whose data folder then holds the voice files), and deletes the
 * zip once it is unpacked. A broken zip is deleted too, so that the package is downloaded again.
 */
public class UnZipTTSThread extends Thread {

    private final int ttsId;

    /**
     * The context is the caller's; the paths come from the application's settings.
     */
    public UnZipTTSThread(Context context, int ttsId) {
        this.ttsId = ttsId;
    }

    @Override
    public void run() {
        File zip = new File(DownloadMapUtils.getZipFolderPath() + ttsId + ".zip");
        if (!zip.exists()) {
            return;
        }
        String target = DownloadMapUtils.getTTSPath();
        try {
            unzip(zip, target);
            Debuglog.i("unzipTTS", "unzipped " + zip.getName() + " into " + target);
        } catch (IOException e) {
            Debuglog.i("unzipTTS", "zipError " + zip.getAbsolutePath() + " " + e.getMessage());
        } finally {
            zip.delete();
        }
    }

    private static void unzip(File zip, String targetDir) throws IOException {
        File base = new File(targetDir);
        if (!base.exists()) {
            base.mkdirs();
        }
        String basePath = base.getCanonicalPath();
        ZipFile zipFile = new ZipFile(zip);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            byte[] buffer = new byte[8192];
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(base, entry.getName());
                String outPath = out.getCanonicalPath();
                // An entry may not leave the target folder ("../").
                if (!outPath.equals(basePath) && !outPath.startsWith(basePath + File.separator)) {
                    throw new IOException("Invalid zip entry: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                File parent = out.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                InputStream in = zipFile.getInputStream(entry);
                OutputStream os = new FileOutputStream(out);
                try {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        os.write(buffer, 0, n);
                    }
                } finally {
                    os.close();
                    in.close();
                }
            }
        } finally {
            zipFile.close();
        }
    }
}
