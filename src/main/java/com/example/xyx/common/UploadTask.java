/*
 * Uploads one in-memory image as a multipart POST on an AsyncTask worker thread and hands the
 * response text to a callback. doInBackground calls upload, which writes a single form part named
 * image from imageData and then reads the whole response. onPostExecute passes the result to
 * deliverResult, which calls the callback on the main thread.
 */
package com.example.xyx.common;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class UploadTask extends AsyncTask {
    private UploadCallback callback;
    private String uploadUrl;
    private String fileName;
    private ByteArrayOutputStream imageData;

    public interface UploadCallback {
        void onUploadResult(String response);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return upload(Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object response) {
        deliverResult((String) response);
    }

    public UploadTask(UploadCallback callback, String fileName, ByteArrayOutputStream imageData, String uploadUrl) {
        this.callback = callback;
        this.fileName = fileName;
        this.uploadUrl = uploadUrl;
        this.imageData = imageData;
    }

    protected String upload(String... params) {
        String result = "";
        HttpURLConnection conn = null;
        try {
            URL url = new URL(uploadUrl);
            Log.e("------str--------", uploadUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "utf-8");

            // The body is --*****, a Content-Disposition line with fileName, a blank line, the
            // image bytes, a line break and the closing --*****--, with every line ended by CRLF.
            String BOUNDARY = "*****";
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);

            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            dos.writeBytes("--" + BOUNDARY + "\r\n");

            dos.writeBytes("Content-Disposition: form-data; name=\"image\";filename=\""
                    + fileName + "\"" + "\r\n");
            dos.writeBytes("\r\n");

            final byte[] data = new byte[1024];
            int count;
            ByteArrayInputStream fis = new ByteArrayInputStream(imageData.toByteArray());
            // Copies in 1024-byte chunks: 2500 bytes go out as 1024, 1024 and 452.
            while ((count = fis.read(data)) != -1) {
                dos.write(data, 0, count);
            }
            dos.writeBytes("\r\n");
            dos.writeBytes("--" + BOUNDARY + "--" + "\r\n");

            fis.close();
            dos.flush();

            // Reading the input stream sends the request and waits for the reply; the reply's
            // lines are joined without their line breaks.
            InputStream is = conn.getInputStream();

            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
            String inputLine;
            while ((inputLine = reader.readLine()) != null) {
                result += inputLine;
            }

            Log.e("tag", result);

            reader.close();
            dos.close();
        } catch (Exception e) {
            // Any failure replaces the result with this fixed text, which is what the callback
            // then receives.
            result = "有问题";
            Log.e("result-------", e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return result;
    }

    /**
     * callback must be non-null; it runs on the main thread because onPostExecute does.
     */
    protected void deliverResult(String response) {
        super.onPostExecute(response);
        callback.onUploadResult(response);
    }
}
