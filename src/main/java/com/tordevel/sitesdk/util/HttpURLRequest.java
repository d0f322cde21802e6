package com.tordevel.sitesdk.util;

import android.content.Context;
import android.net.NetworkCapabilities;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Posts one event body to the collector over HttpURLConnection and tells whether a network is up.
 */
public class HttpURLRequest {
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 10 * 1000;

    /**
     * POSTs body as a form to url, over HTTPS with sslSocketFactory when one is given. True only
     * for a 2xx answer; any failure is logged and gives false, so the caller keeps the event for a
     * retry.
     */
    public static boolean performRequest(String url, String body, SSLSocketFactory sslSocketFactory) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection instanceof HttpsURLConnection && sslSocketFactory != null) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
            }
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            byte[] data = (body == null ? "" : body).getBytes("UTF-8");
            connection.setFixedLengthStreamingMode(data.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(data);
                out.flush();
            } finally {
                out.close();
            }
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in != null) {
                byte[] buffer = new byte[1024];
                while (in.read(buffer) != -1) {
                    // drain the answer so the connection can be reused
                }
                in.close();
            }
            boolean success = code >= 200 && code < 300;
            Logger.d("post " + url + " -> " + code);
            return success;
        } catch (Throwable e) {
            Logger.e("post failed: " + e.getMessage());
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * True when the device has a connected network with internet capability.
     */
    public static boolean isNetWorkEnabled(Context context) {
        NetworkCapabilities caps = ManagerUtils.activeNetworkCapabilities(context);
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }
}
