/*
 * Opens an HTTP connection to a URL with a 15-second connect timeout and a 30-second read timeout,
 * without connecting yet.
 */
package com.valmera.andijon_blis.m_s_y_q_l;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpConnector {
    public static HttpURLConnection openConnection(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        return connection;
    }
}
