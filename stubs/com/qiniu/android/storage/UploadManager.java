/*
 * Stand-in for the Qiniu Android SDK's UploadManager: Qiniu's cloud can't be had, so put() sends the file's
 * bytes by HTTP POST to the backend stand-in at <adnovel.api.base>/upload?key=&token= on a background thread,
 * and reports the result to the handler on the main thread. The backend then serves the file at
 * QiniuTokenDTO.host + key.
 */
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public final class UploadManager {

    /**
     * The configuration is ignored.
     */
    public UploadManager(Configuration config) {
    }

    /**
     * The options are ignored, so no progress is reported and the upload cannot be cancelled,
     * unlike Qiniu's UploadManager, whose UploadOptions carry a progress handler and a
     * cancellation signal.
     */
    public void put(final String filePath, final String key, final String token, final UpCompletionHandler handler,
                    UploadOptions options) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ResponseInfo info;
                JSONObject json = null;
                try {
                    String base = System.getProperty("adnovel.api.base");
                    if (base == null || base.isEmpty()) throw new IOException("no upload host: adnovel.api.base is not set");
                    if (filePath == null) throw new IOException("no file");
                    // Each file is read whole into memory and sent in one request, whereas Qiniu's
                    // SDK switches to chunked, resumable upload for large files.
                    byte[] bytes = read(new FileInputStream(filePath));
                    URL url = new URL(base + "/upload?key=" + URLEncoder.encode(key, "UTF-8") + "&token=" + URLEncoder.encode(token, "UTF-8"));
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    try {
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        conn.setFixedLengthStreamingMode(bytes.length);
                        conn.setRequestProperty("Content-Type", "application/octet-stream");
                        try (OutputStream out = conn.getOutputStream()) {
                            out.write(bytes);
                        }
                        int status = conn.getResponseCode();
                        InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
                        String body = in == null ? "" : new String(read(in), "UTF-8");
                        if (status == 200) {
                            json = new JSONObject(body);
                            info = new ResponseInfo(status, null);
                        } else {
                            info = new ResponseInfo(status, body);
                        }
                    } finally {
                        conn.disconnect();
                    }
                } catch (Exception e) {
                    info = new ResponseInfo(-1, String.valueOf(e));
                }
                final ResponseInfo result = info;
                final JSONObject response = json;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        handler.complete(key, result, response);
                    }
                });
            }
        }).start();
    }

    private static byte[] read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
