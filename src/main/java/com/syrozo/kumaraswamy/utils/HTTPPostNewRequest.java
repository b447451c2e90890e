package com.syrozo.kumaraswamy.utils;

import android.util.Log;

import com.syrozo.kumaraswamy.fragments.SubmitContent;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTPPostNewRequest
 *
 * Posts to one backend url and returns the response body as text. ExecPOSTRequest sends the
 * parameters as a form (application/x-www-form-urlencoded); ExecSubmitNewsPOSTRequest sends a
 * news item as multipart/form-data with its picture. A connect or read timeout reaches the caller
 * as java.net.SocketTimeoutException; any other failure (including an HTTP error status) as an
 * IOException.
 */
public class HTTPPostNewRequest {

    // Milliseconds
    public static int CONNECT_TIMEOUT = 15000;
    public static int READ_TIMEOUT = 30000;

    // Name of the multipart part that carries the news picture
    public static final String NEWS_IMAGE_FIELD = "image";

    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";

    String url;
    HashMap<String, String> params;

    public HTTPPostNewRequest(String url, HashMap<String, String> params) {
        this.url = url;
        this.params = params;
    }

    public HTTPPostNewRequest(String url) {
        this(url, new HashMap<String, String>());
    }

    /**
     * Posts the parameters as a url-encoded form and returns the response body.
     */
    public String ExecPOSTRequest() throws IOException {
        StringBuilder postData = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (postData.length() != 0)
                postData.append('&');
            postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
            postData.append('=');
            postData.append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
        }
        return post("application/x-www-form-urlencoded", postData.toString().getBytes("UTF-8"));
    }

    /**
     * Posts a news item (new when newsId is "", else an edit of that item) as multipart/form-data.
     * The picture part is sent only when isPhotoAdded is true.
     */
    public String ExecSubmitNewsPOSTRequest(File file, String userName, String accessToken, String heading,
                                            String shortDescription, String description, String newsId,
                                            Boolean isPhotoAdded) throws IOException {
        params.put("userName", userName);
        params.put("accessToken", accessToken);
        params.put("heading", heading);
        params.put("shortDescription", shortDescription);
        params.put("description", description);
        params.put("newsId", newsId);
        params.put("isPhotoAdded", String.valueOf(isPhotoAdded != null && isPhotoAdded));
        if (Constants.SHOW_LOG)
            Log.e(Constants.TAG, "ExecSubmitNewsPOSTRequest isPhotoAdded: " + isPhotoAdded + ", file: " + file);
        return ExecMultipartPOSTRequest(NEWS_IMAGE_FIELD, (isPhotoAdded != null && isPhotoAdded) ? file : null);
    }

    /**
     * Posts the parameters as multipart/form-data, with the file (when not null) as the part
     * fileField, and returns the response body.
     */
    public String ExecMultipartPOSTRequest(String fileField, File file) throws IOException {
        String boundary = "----FormBoundary" + System.currentTimeMillis();
        ByteArrayOutputStream bodyBytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bodyBytes);
        for (Map.Entry<String, String> param : params.entrySet()) {
            out.writeBytes(TWO_HYPHENS + boundary + LINE_END);
            out.writeBytes("Content-Disposition: form-data; name=\"" + param.getKey() + "\"" + LINE_END);
            out.writeBytes("Content-Type: text/plain; charset=UTF-8" + LINE_END);
            out.writeBytes(LINE_END);
            out.write((param.getValue() == null ? "" : param.getValue()).getBytes("UTF-8"));
            out.writeBytes(LINE_END);
        }
        if (file != null) {
            out.writeBytes(TWO_HYPHENS + boundary + LINE_END);
            out.writeBytes("Content-Disposition: form-data; name=\"" + fileField + "\"; filename=\""
                    + file.getName() + "\"" + LINE_END);
            out.writeBytes("Content-Type: image/jpeg" + LINE_END);
            out.writeBytes(LINE_END);
            FileInputStream fileInputStream = new FileInputStream(file);
            try {
                SubmitContent.copyStream(fileInputStream, out);
            } finally {
                fileInputStream.close();
            }
            out.writeBytes(LINE_END);
        }
        out.writeBytes(TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
        out.flush();
        return post("multipart/form-data; boundary=" + boundary, bodyBytes.toByteArray());
    }

    /**
     * Sends the body with the timeouts and returns the response body as UTF-8 text. An HTTP error
     * status makes getInputStream throw.
     */
    private String post(String contentType, byte[] postDataBytes) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", contentType);
            conn.setFixedLengthStreamingMode(postDataBytes.length);
            OutputStream out = conn.getOutputStream();
            out.write(postDataBytes);
            out.flush();
            out.close();
            if (Constants.SHOW_LOG)
                Log.e(Constants.TAG, "HTTPPostNewRequest " + url + " responseCode: " + conn.getResponseCode());
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                SubmitContent.copyStream(in, body);
                return body.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }
}
