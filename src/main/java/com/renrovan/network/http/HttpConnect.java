/*
 * Performs one blocking HTTP or HTTPS request with HttpURLConnection and reads the whole response
 * body into memory. Builder checks the URL scheme, sets the HTTPS flag, moves GET and DELETE
 * parameters onto the query string and fills in default timeouts before constructing the object.
 * doConnect then runs the matching private routine, which writes headers and any body, picks the
 * normal or error stream by status code, unwraps gzip, and stores code, headers and bytes in
 * fields that doConnect packs into an HttpResponse. Failures are mostly rethrown as IOException
 * with a readable prefix, and out-of-memory cases are logged and recorded first.
 */
package com.renrovan.network.http;

import android.text.TextUtils;

import com.renrovan.framework.error.ErrorUtils;
import com.renrovan.network.utils.InputStreamUtils;
import com.renrovan.network.utils.NetworkReporter;
import com.renrovan.sdk.debug.Debug;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Request settings are fixed at construction, while the response fields are overwritten by each
 * doConnect call.
 */
public class HttpConnect {

    /**
     * Value is in milliseconds, as HttpURLConnection expects; build substitutes it for any connect
     * or read timeout that is zero or negative, including the unset default of 0.
     */
    public static final int DEFAULT_TIMEOUT = 30000;

    private String mUrl;
    private boolean isHttps;
    private int mConnectTimeout;
    private int mReadTimeout;
    private String mMethod;
    private Params mParams;
    private HttpHeaders mHeaders;

    /**
     * Holds the fully read, gzip-decoded body; it is not assigned when reading fails.
     */
    private byte[] rspStreamByte;
    private HttpHeaders responseHeader;
    private int responseCode;
    /**
     * Kept as a field rather than a local so the finally blocks can close whichever stream, plain
     * or gzip-wrapped, was assigned last.
     */
    private InputStream responseStream = null;

    HttpConnect(Builder builder) {
        this.mUrl = builder.url;
        this.mMethod = builder.method;
        this.mParams = builder.parameter;
        this.mConnectTimeout = builder.connectTimeout;
        this.mReadTimeout = builder.readTimeout;
        this.isHttps = builder.isHttps;
        this.mHeaders = builder.headers;
    }

    /**
     * The branch depends on isHttps, which Builder.build sets from the URL scheme; any exception
     * from the routine propagates, so an HttpResponse is only built after a completed read.
     */
    public HttpResponse doConnect() throws Exception {
        if (isHttps)
            doHttpsConnect();
        else
            doHttpConnect();
        // HttpResponse receives the byte array, because the stream itself is closed in the
        // routine's finally block.
        return new HttpResponse.Builder().code(responseCode).responseStream(rspStreamByte).header(responseHeader).build();
    }

    private void doHttpConnect() throws Exception {
        HttpURLConnection connection = null;
        OutputStream out = null;
        String contentEncoding = null;

        try {
            // This check throws an IllegalArgumentException, which the matching catch below
            // rewraps with the URL as a prefix.
            if (TextUtils.isEmpty(mUrl) || TextUtils.isEmpty(mMethod)) {
                throw new IllegalArgumentException("request url or method is nullOrEmpty.");
            }
            URL url = new URL(mUrl);
            // The cast holds because build only accepts http: and https: URLs.
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(mConnectTimeout);
            connection.setReadTimeout(mReadTimeout);

            String contentType = null;
            // Every header is copied. When several keys match Content-Type ignoring case, the last
            // one iterated decides the body type used below.
            if (mHeaders != null && mHeaders.getHeaderMaps() != null) {
                Set<String> keySet = mHeaders.getHeaderMaps().keySet();
                for (String key : keySet) {
                    connection.setRequestProperty(key, mHeaders.getHeaderValue(key));
                    if (key != null && key.equalsIgnoreCase("Content-Type")) {
                        contentType = mHeaders.getHeaderValue(key);
                    }
                }
            }

            // Only non-GET and non-DELETE methods send a body. GET and DELETE parameters were
            // already added to the URL by the builder.
            if (mMethod.equalsIgnoreCase("GET") || mMethod.equalsIgnoreCase("DELETE")) {
                connection.setRequestMethod(mMethod.toUpperCase());
            } else {
                connection.setRequestMethod(mMethod.toUpperCase());
                // Form encoding is the fallback when no non-empty Content-Type header was
                // supplied, and the explicit setRequestProperty below overwrites whatever the
                // header loop set.
                String requestContentType = "application/x-www-form-urlencoded";
                if (contentType != null && contentType.length() > 0)
                    requestContentType = contentType;

                connection.setRequestProperty("Content-Type", requestContentType);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);

                // The body is the parameters as UTF-8 bytes. With no parameters, Content-Length is
                // sent as 0 and no output stream is opened.
                byte[] paramBytes = mParams != null ? mParams.toBytes("UTF-8") : null;
                connection.setRequestProperty("Content-Length", Long.toString(paramBytes != null ? paramBytes.length : 0));

                Debug.D("Connect http " + mMethod + ". " + connection.getRequestProperty("Content-Type") + " " + connection.getRequestProperty("Content-Length"));

                if (paramBytes != null) {
                    out = connection.getOutputStream();
                    out.write(paramBytes);
                    out.flush();
                }
            }

            // getResponseCode sends the request if it has not been sent yet. From status 400 up,
            // the body comes from the error stream, which HttpURLConnection may return as null.
            this.responseCode = connection.getResponseCode();
            if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST)
                this.responseStream = connection.getErrorStream();
            else
                this.responseStream = connection.getInputStream();
            responseHeader = new HttpHeaders.Builder().header(connection.getHeaderFields()).build();
            contentEncoding = connection.getContentEncoding();
            // Only an exact lowercase gzip Content-Encoding is unwrapped; any other value leaves
            // the bytes as received.
            if (responseStream != null && "gzip".equals(contentEncoding)) {
                responseStream = new GZIPInputStream(responseStream);
            }
            // A null stream, for example from an error status with no body, becomes this
            // IOException, which the IOException catch below rewraps as "I/O error occurred:
            // Failed to get response stream."
            if (responseStream == null) {
                throw new IOException("Failed to get response stream.");
            }
            // Reads the entire body into memory; an OomException thrown here carries the bytesRead
            // count used in the log below.
            rspStreamByte = InputStreamUtils.InputStreamToByte(responseStream);

        } catch (MalformedURLException e) {
            throw new IOException("Invalid URL:" + mUrl + ";" + e.getMessage(), e);
        } catch (UnknownHostException e) {
            throw new IOException("Unknown host:" + mUrl + ";" + e.getMessage(), e);
        } catch (SocketTimeoutException e) {
            throw new IOException("SocketTimeoutException:" + e.getMessage(), e);
        } catch (SSLHandshakeException e) {
            throw new IOException("SSL handshake failed: " + e.getMessage(), e);
        } catch (SSLException e) {
            throw new IOException("SSL error occurred: " + e.getMessage(), e);
        } catch (InputStreamUtils.OomException e) {
            // Logs the URL without its query, the status code and the encoding, records the
            // exception, then rethrows it unwrapped.
            NetworkReporter.log(buildOomLog(e.bytesRead, contentEncoding));
            NetworkReporter.record(e);
            throw e;
        } catch (IOException e) {
            throw new IOException("I/O error occurred: " + e.getMessage(), e);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Invalid argument:" + mUrl + ";" + e.getMessage(), e);
        } catch (Exception e) {
            throw new IOException("Unexpected error: " + e.getMessage(), e);
        } catch (OutOfMemoryError e) {
            // A raw OutOfMemoryError carries no byte count, so -1 is logged as bytesRead.
            NetworkReporter.log(buildOomLog(-1, contentEncoding));
            NetworkReporter.record(e);
            throw new IOException("OOM during http request: " + e.getMessage(), e);
        } finally {
            // Runs on both success and failure, and each cleanup step has its own try so one
            // failing step does not skip the next.
            try {
                // This is also reached when the connection was never opened; any exception from
                // this step is ignored.
                connection.disconnect();
            } catch (Exception ignore) {
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignore) {
                }
            }

            try {
                // Closing the gzip wrapper also closes the connection stream beneath it.
                if (responseStream != null) {
                    responseStream.close();
                }
            } catch (Exception ignore) {
            }
        }

    }

    private void doHttpsConnect() throws Exception {
        HttpsURLConnection conn = null;
        OutputStream out = null;
        String contentEncoding = null;
        try {
            if (TextUtils.isEmpty(mUrl) || TextUtils.isEmpty(mMethod)) {
                throw new IllegalArgumentException("request url or method is nullOrEmpty.");
            }

            // Initialising with nulls makes the context use the platform default key managers,
            // trust managers and random source, and a new context is created for every request.
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, null);

            URL url = new URL(mUrl);
            conn = (HttpsURLConnection) url.openConnection();
            conn.setSSLSocketFactory(sslContext.getSocketFactory());
            // Host name checking uses the strict verifier from the Apache HTTP library rather than
            // the connection's default.
            conn.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);

            conn.setConnectTimeout(mConnectTimeout);
            conn.setReadTimeout(mReadTimeout);

            String contentType = null;
            if (mHeaders != null && mHeaders.getHeaderMaps() != null) {
                Set<String> keySet = mHeaders.getHeaderMaps().keySet();
                for (String key : keySet) {
                    conn.setRequestProperty(key, mHeaders.getHeaderValue(key));
                    if (key != null && key.equalsIgnoreCase("Content-Type")) {
                        contentType = mHeaders.getHeaderValue(key);
                    }
                }
            }

            // Method handling matches the plain HTTP routine: only methods other than GET and
            // DELETE get a Content-Type, a Content-Length and a body.
            if (mMethod.equalsIgnoreCase("GET") || mMethod.equalsIgnoreCase("DELETE")) {
                conn.setRequestMethod(mMethod.toUpperCase());
            } else {
                conn.setRequestMethod(mMethod.toUpperCase());
                String requestContentType = "application/x-www-form-urlencoded";
                if (contentType != null && contentType.length() > 0)
                    requestContentType = contentType;

                conn.setRequestProperty("Content-Type", requestContentType);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);

                byte[] paramBytes = mParams != null ? mParams.toBytes("UTF-8") : null;
                conn.setRequestProperty("Content-Length", Long.toString(paramBytes != null ? paramBytes.length : 0));

                Debug.D("Connect https " + mMethod + ". " + conn.getRequestProperty("Content-Type") + " " + conn.getRequestProperty("Content-Length"));

                if (paramBytes != null) {
                    out = conn.getOutputStream();
                    out.write(paramBytes);
                    out.flush();
                }
            }

            // The status selects the stream exactly as in the plain routine, so a body-less error
            // response also ends in the IOException below.
            responseCode = conn.getResponseCode();
            if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST)
                responseStream = conn.getErrorStream();
            else
                responseStream = conn.getInputStream();
            responseHeader = new HttpHeaders.Builder().header(conn.getHeaderFields()).build();
            contentEncoding = conn.getContentEncoding();

            if (responseStream != null && "gzip".equals(contentEncoding)) {
                responseStream = new GZIPInputStream(responseStream);
            }
            if (responseStream == null) {
                throw new IOException("Failed to get response stream.");
            }
            rspStreamByte = InputStreamUtils.InputStreamToByte(responseStream);
        } catch (MalformedURLException e) {
            throw new IOException("Invalid URL:" + mUrl + ";" + e.getMessage(), e);
        } catch (UnknownHostException e) {
            throw new IOException("Unknown host:" + mUrl + ";" + e.getMessage(), e);
        } catch (SocketTimeoutException e) {
            throw new IOException("SocketTimeoutException:" + e.getMessage(), e);
        } catch (SSLHandshakeException e) {
            throw new IOException("SSL handshake failed: " + e.getMessage(), e);
        } catch (SSLException e) {
            throw new IOException("SSL error occurred: " + e.getMessage(), e);
        } catch (InputStreamUtils.OomException e) {
            NetworkReporter.log(buildOomLog(e.bytesRead, contentEncoding));
            NetworkReporter.record(e);
            throw e;
        } catch (IOException e) {
            throw new IOException("I/O error occurred: " + e.getMessage(), e);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Invalid argument:" + mUrl + ";" + e.getMessage(), e);
        } catch (Exception e) {
            throw new IOException("Unexpected error: " + e.getMessage(), e);
        } catch (OutOfMemoryError e) {
            NetworkReporter.log(buildOomLog(-1, contentEncoding));
            NetworkReporter.record(e);
            throw new IOException("OOM during http request: " + e.getMessage(), e);
        } finally {
            // Unlike the plain HTTP routine, cleanup exceptions here are passed to
            // ErrorUtils.printExceptionInfo instead of being dropped.
            try {
                conn.disconnect();
            } catch (Exception ignore) {
                ErrorUtils.printExceptionInfo(ignore);
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignore) {
                    ErrorUtils.printExceptionInfo(ignore);
                }
            }

            try {
                if (responseStream != null) {
                    responseStream.close();
                }
            } catch (Exception ignore) {
                ErrorUtils.printExceptionInfo(ignore);
            }
        }

    }

    private String buildOomLog(long bytesRead, String contentEncoding) {
        String pureUrl = mUrl != null ? mUrl.split("\\?")[0] : "null";
        return "[TGSNetwork] response OOM: url=" + pureUrl + ", code=" + responseCode + ", contentEncoding=" + contentEncoding + ", bytesRead=" + bytesRead;
    }

    public static class Builder {

        /**
         * These fields are package-private and are read directly by the HttpConnect constructor.
         */
        String url;
        String method;
        boolean isHttps;
        int connectTimeout;
        int readTimeout;
        Params parameter;
        HttpHeaders headers;

        public Builder() {
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Builder connectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Builder readTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public Builder parameter(Params params) {
            this.parameter = params;
            return this;
        }

        public Builder headers(HttpHeaders headers) {
            this.headers = headers;
            return this;
        }

        private boolean checkUrlProtocol() {
            if (url.regionMatches(true, 0, "http:", 0, 5)) {
                isHttps = false;
            } else if (url.regionMatches(true, 0, "https:", 0, 6)) {
                isHttps = true;
            } else
                return false;
            return true;
        }

        /**
         * GET、DELETE方式下把参数放到URL上
         */
        private void prepareGetParameterUrl() {
            // Only an HttpParam with at least one entry adds a query; other Params types and empty
            // maps leave the URL unchanged.
            HttpParam p = parameter instanceof HttpParam ? (HttpParam) parameter : null;
            int size = p == null ? 0 : (p.parameters != null ? p.parameters.size() : 0);
            if (size > 0) {
                if (url.contains("?")) {
                    url += "&";
                } else {
                    url += "?";
                }
                url += parameter.toString();
            }
        }

        /**
         * The checks run in order: empty URL, then scheme, then parameter placement for GET or
         * DELETE, then timeout defaults.
         */
        public HttpConnect build() {
            if (TextUtils.isEmpty(url)) {
                throw new IllegalArgumentException("url不能为空");
            }
            boolean isLegal = checkUrlProtocol();
            if (!isLegal) {
                throw new IllegalArgumentException("url不合法:" + url);
            }
            // The case-insensitive comparison means get and delete also move parameters to the
            // URL, matching the connect routines' own checks, which therefore send no body for
            // them.
            if (method.equalsIgnoreCase("GET") || method.equalsIgnoreCase("DELETE")) {
                this.prepareGetParameterUrl();
            }
            if (this.connectTimeout <= 0) {
                this.connectTimeout = DEFAULT_TIMEOUT;
            }
            if (this.readTimeout <= 0) {
                this.readTimeout = DEFAULT_TIMEOUT;
            }
            return new HttpConnect(this);
        }
    }
}
