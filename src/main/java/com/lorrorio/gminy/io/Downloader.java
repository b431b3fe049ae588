/*
 * Blocking HTTP helpers built on HttpURLConnection: a GET, a form POST and a multipart file
 * upload. Each gets its connection from open, which sets fixed connect and read timeouts, then
 * writes any body as UTF-8. Each then hands the connection to readBody, which checks the status,
 * buffers the whole body as UTF-8 text and always disconnects. Calls block until the server
 * answers or a timeout fires.
 */
package com.lorrorio.gminy.io;

import com.lorrorio.gminy.utils.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.UUID;

/**
 * Blocking HTTP calls for ConnectionService's worker thread. Each returns the answer's body and
 * throws IOException on a network failure or a non-2xx answer.
 */
public class Downloader {

    /**
     * A connect that takes longer than 15 s throws SocketTimeoutException, an IOException, so
     * callers see it like any other network failure.
     */
    private static final int CONNECT_TIMEOUT_MILLIS = 15000;
    /**
     * Limits each wait for data to 30 s, not the whole download, so a slow but steady body can
     * take longer.
     */
    private static final int READ_TIMEOUT_MILLIS = 30000;

    /** GET */
    public static String downloadString(String url) throws IOException {
        return readBody(open(url));
    }

    /** POST of the pairs as an UTF-8 form; a null value is sent as the bare name. */
    public static String downloadString(String url, List<NameValuePair> pairs) throws IOException {
        // Builds the body as encoded name=value pairs joined by '&'; for example, pairs (q, "a b")
        // and (flag, null) give q=a+b&flag, since URLEncoder turns a space into '+'.
        StringBuilder sb = new StringBuilder();
        for (NameValuePair p : pairs) {
            if (sb.length() > 0) sb.append('&');
            sb.append(URLEncoder.encode(p.getName(), "UTF-8"));
            if (p.getValue() != null) sb.append('=').append(URLEncoder.encode(p.getValue(), "UTF-8"));
        }
        // The body is built before the connection opens, so an encoding failure leaves no
        // connection behind.
        HttpURLConnection con = open(url);
        con.setRequestMethod("POST");
        // setDoOutput has to come before getOutputStream; the stream is closed before readBody
        // asks for the status, so the whole request has been written by then.
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        OutputStream out = con.getOutputStream();
        try {
            out.write(sb.toString().getBytes("UTF-8"));
        } finally {
            out.close();
        }
        return readBody(con);
    }

    /** multipart/form-data POST: the pairs as fields, the file as part "file" named fileName. */
    public static String sendFileToServer(String url, String fileName, List<NameValuePair> pairs, File file) throws IOException {
        // A random UUID boundary is very unlikely to appear inside a field or the file's bytes,
        // where it would cut a part short.
        String boundary = "----" + UUID.randomUUID().toString();
        HttpURLConnection con = open(url);
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = con.getOutputStream();
        try {
            for (NameValuePair p : pairs) {
                // Each pair becomes its own text/plain UTF-8 part; a null value is sent as an
                // empty part, while the form POST sends a bare name instead.
                write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p.getName()
                        + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n"
                        + (p.getValue() == null ? "" : p.getValue()) + "\r\n");
            }
            // guessContentTypeFromName maps the extension to a MIME type, for example photo.jpg to
            // image/jpeg; a name it doesn't know falls back to application/octet-stream.
            String type = URLConnection.guessContentTypeFromName(fileName);
            write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                    + fileName + "\"\r\nContent-Type: " + (type != null ? type : "application/octet-stream") + "\r\n\r\n");
            // The file is streamed through copy in 8 KB chunks rather than loaded whole into
            // memory.
            InputStream in = new FileInputStream(file);
            try {
                copy(in, out);
            } finally {
                in.close();
            }
            // The leading CRLF ends the file part, and the trailing two dashes mark the last part
            // of the body.
            write(out, "\r\n--" + boundary + "--\r\n");
        } finally {
            out.close();
        }
        return readBody(con);
    }

    /**
     * Sets only the timeouts; the request method defaults to GET, so the one-argument
     * downloadString needs nothing more. A URL that is not http or https yields another connection
     * type and the cast throws ClassCastException.
     */
    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
        con.setReadTimeout(READ_TIMEOUT_MILLIS);
        return con;
    }

    private static String readBody(HttpURLConnection con) throws IOException {
        try {
            // getResponseCode sends the request if it hasn't gone yet and waits for the status; a
            // 404, for example, throws IOException("HTTP 404 " plus the URL) before any body is
            // read, so error bodies are dropped.
            int code = con.getResponseCode();
            if (code < 200 || code >= 300) throw new IOException("HTTP " + code + " " + con.getURL());
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = con.getInputStream();
            try {
                copy(in, body);
            } finally {
                in.close();
            }
            // The body is decoded as UTF-8 whatever charset the server declares.
            return body.toString("UTF-8");
        } finally {
            // disconnect runs in finally, after success and after every throw, including the
            // non-2xx one.
            con.disconnect();
        }
    }

    private static void write(OutputStream out, String s) throws IOException {
        out.write(s.getBytes("UTF-8"));
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
    }
}
