// Stands in for the multipart/form-data body xUtils 2 builds from RequestParams' text and file parameters.
package com.lidroid.xutils.http;

import org.apache.http.NameValuePair;
import org.apache.http.entity.AbstractHttpEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

class MultipartEntity extends AbstractHttpEntity {
    private static final Charset UTF8 = Charset.forName(RequestParams.CHARSET);

    static final class FilePart {
        final String name;
        final File file;
        final String mimeType;

        FilePart(String name, File file, String mimeType) {
            this.name = name;
            this.file = file;
            this.mimeType = mimeType == null || mimeType.length() == 0 ? "application/octet-stream" : mimeType;
        }
    }

    private final String boundary = "----xUtilsFormBoundary" + UUID.randomUUID().toString().replace("-", "");
    private final List<NameValuePair> texts;
    private final List<FilePart> files;

    MultipartEntity(List<NameValuePair> texts, List<FilePart> files) {
        this.texts = new ArrayList<NameValuePair>(texts);
        this.files = new ArrayList<FilePart>(files);
        setContentType("multipart/form-data; boundary=" + boundary);
    }

    private byte[] textPart(NameValuePair pair) {
        String value = pair.getValue() == null ? "" : pair.getValue();
        return ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + pair.getName() + "\"\r\n"
                + "Content-Type: text/plain; charset=" + RequestParams.CHARSET + "\r\n\r\n" + value + "\r\n").getBytes(UTF8);
    }

    private byte[] fileHead(FilePart part) {
        return ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part.name + "\"; filename=\""
                + part.file.getName() + "\"\r\nContent-Type: " + part.mimeType + "\r\n\r\n").getBytes(UTF8);
    }

    private byte[] end() {
        return ("--" + boundary + "--\r\n").getBytes(UTF8);
    }

    @Override
    public long getContentLength() {
        long length = end().length;
        for (NameValuePair pair : texts) {
            length += textPart(pair).length;
        }
        for (FilePart part : files) {
            length += fileHead(part).length + part.file.length() + 2;
        }
        return length;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        for (NameValuePair pair : texts) {
            out.write(textPart(pair));
        }
        byte[] buffer = new byte[8192];
        for (FilePart part : files) {
            out.write(fileHead(part));
            InputStream in = new FileInputStream(part.file);
            try {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            out.write('\r');
            out.write('\n');
        }
        out.write(end());
        out.flush();
    }

    @Override
    public InputStream getContent() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeTo(out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public boolean isStreaming() {
        return false;
    }
}
