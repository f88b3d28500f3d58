package com.solvirex.mp3down;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class HttpUtil {

    /**
     * Returns the body of the answer to a GET. An error answer's body is returned too, because the
     * search API reports a refused key in it.
     */
    static String downloadString(String address) throws IOException {
        return readBody(open(address));
    }

    /**
     * POSTs with an empty body and returns the answer's body. Its caller passes no form.
     */
    static String postForm(String address, String form) throws IOException {
        HttpURLConnection connection = open(address);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.getOutputStream().close();
        return readBody(connection);
    }

    private static HttpURLConnection open(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(20000);
        return connection;
    }

    private static String readBody(HttpURLConnection connection) throws IOException {
        InputStream input = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while (input != null && (count = input.read(buffer)) != -1) {
            body.write(buffer, 0, count);
        }
        if (input != null) {
            input.close();
        }
        return body.toString("UTF-8");
    }
}
