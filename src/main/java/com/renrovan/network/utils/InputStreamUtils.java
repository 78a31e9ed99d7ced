/*
 * Converts between input streams, strings and byte arrays. byteToString chains byteToInputStream
 * and InputStreamToString, decoding as UTF-8 line by line. InputStreamToByte copies a stream into
 * memory in 4096-byte chunks and turns OutOfMemoryError into the checked OomException.
 */
package com.renrovan.network.utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class InputStreamUtils {
    /**
     * InputStream to String
     */
    public static String InputStreamToString(InputStream is,String encoding) throws Exception {
        // readLine drops line terminators and each line gets "\n" back, so "a\r\nb" becomes
        // "a\nb\n". Closing the reader in finally also closes the stream passed in.
        StringBuffer buffer = new StringBuffer();
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, encoding));
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                buffer.append(line).append("\n");
            }
        } finally {
            reader.close();
        }
        return buffer.toString();
    }

    public static String InputStreamToString(InputStream is) throws Exception {
        return InputStreamToString(is,"UTF-8");
    }

    /**
     * String to InputStream
     */
    public static InputStream StringToInputStream(String str) throws Exception {
        return new ByteArrayInputStream(str.getBytes("UTF-8"));
    }

    /**
     * Extends IOException, so callers that already handle read errors also catch memory
     * exhaustion. bytesRead is how many bytes were copied before the error.
     */
    public static class OomException extends IOException {
        public final long bytesRead;

        public OomException(long bytesRead, OutOfMemoryError cause) {
            super("OOM reading stream, bytesRead=" + bytesRead, cause);
            this.bytesRead = bytesRead;
        }
    }

    static final int BUFFER_SIZE = 4096;
    /**
     * InputStream to byte
     */
    public static byte[] InputStreamToByte(InputStream in) throws IOException {
        // The input stream is left open; the caller keeps ownership of it.
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] data = new byte[BUFFER_SIZE];
        // A long, so totals beyond 2 GB do not overflow the counter.
        long bytesRead = 0;
        try {
            int count = 0;
            while ((count = in.read(data, 0, BUFFER_SIZE)) != -1) {
                outStream.write(data, 0, count);
                bytesRead += count;
            }
        } catch (OutOfMemoryError e) {
            throw new OomException(bytesRead, e);
        }
        return outStream.toByteArray();
    }

    /**
     * 字节转换为流
     */
    public static InputStream byteToInputStream(byte[] buffer) throws Exception {
        return new ByteArrayInputStream(buffer);
    }

    public static String byteToString(byte[] body) throws Exception {
        return InputStreamToString(byteToInputStream(body));
    }
}
