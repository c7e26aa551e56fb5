/*
 * Performs a blocking HTTP GET and reports every outcome through a result object instead of
 * throwing.
 */
package com.selvovel.caibaxian.utils;

import android.os.Build;
import android.util.Log;

import com.selvovel.caibaxian.BuildConfig;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
    /**
     * Defaults stand for failure: success false, httpCode -1, content "" and exception null, so
     * httpCode stays -1 when the request fails before a status code is read.
     */
    public static class HttpGetResponse {
        public boolean success;
        public int httpCode;
        public String content;
        public Exception exception;
        public HttpGetResponse() {
            this.success = false;
            this.httpCode = -1;
            this.content = "";
            this.exception = null;
        }
    }

    /**
     * Blocks on network I/O, so callers run it off the main thread, as UpdateUtils does.
     */
    public static HttpGetResponse get(String url_str) {
        HttpGetResponse res = new HttpGetResponse();
        HttpURLConnection connection = null;
        try {
            URL url = new URL(url_str);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("User-Agent", String.format("Android/%s %s.webview/%d", Build.VERSION.RELEASE, BuildConfig.APPLICATION_ID, BuildConfig.VERSION_CODE));
            // Each limit is 3000 ms, one for connecting and one for each read.
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);

            int http_code = connection.getResponseCode();
            res.httpCode = http_code;
            // Any status other than 200 counts as failure, other 2xx codes included, and res keeps
            // that code with success still false.
            if (http_code != HttpURLConnection.HTTP_OK) {
                Log.e("httputils", String.format("HTTP GET %s failed code->%d", url_str, http_code));
                return res;
            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder response = new StringBuilder();
            String line;
            // readLine drops line terminators, so a body spread over several lines is joined
            // without separators.
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            reader.close();
            res.success = true;
            res.content = response.toString();

        } catch (Exception e) {
            res.exception = e;
        } finally {
            // Runs on every path, including the early return for a non-200 status.
            if (connection != null)
                connection.disconnect();
        }
        return res;
    }
}
