package com.synoria;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.synoria.map.bean.ImageItem;
import com.synoria.utils.Bimp;

import org.junit.rules.ExternalResource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The S3 server of the upload tests: Adobe's S3Mock on 127.0.0.1:29090 with the app's buckets, run
 * by build/s3-server.sh (which fetches it with Maven when it is missing). Backend.pointAppAt points
 * the app's S3 clients at it. A test class uses it as its class rule: it starts the server (with
 * empty buckets) or joins it when it already answers (test classes run in parallel), and leaves it
 * at the end; the last class that leaves stops it.
 */
public final class S3Server extends ExternalResource {

    public static final String ENDPOINT = "http://127.0.0.1:29090";

    @Override
    protected void before() throws Throwable {
        script("start");
    }

    @Override
    protected void after() {
        try {
            script("stop");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The object behind a URL the app built (http://bucket/key), read from this server; null if there is none. */
    public static byte[] object(String appUrl) throws IOException {
        URL url = new URL(appUrl);
        HttpURLConnection connection = (HttpURLConnection) new URL(ENDPOINT + "/" + url.getHost() + url.getPath()).openConnection();
        if (connection.getResponseCode() != 200) {
            return null;
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** A photo as the photo picker hands it to the screen that asked: compressed, in Bimp.tempSelectBitmap; its bytes. */
    public static byte[] pickPhoto(Context context) throws IOException {
        File file = new File(context.getCacheDir(), System.nanoTime() + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ImageItem item = new ImageItem();
        item.setSourcePath(file.getPath());
        item.setZipPath(file.getPath());
        Bimp.tempSelectBitmap.add(item);
        return Files.readAllBytes(file.toPath());
    }

    private static void script(String command) throws Exception {
        File log = File.createTempFile("s3-server", ".log");
        Process process = new ProcessBuilder(new File("build/s3-server.sh").getAbsolutePath(), command)
                .redirectErrorStream(true).redirectOutput(log).start();
        int rc = process.waitFor();
        String output = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        log.delete();
        if (rc != 0) {
            throw new IOException("build/s3-server.sh " + command + " failed:\n" + output);
        }
    }
}
