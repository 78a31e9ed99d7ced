package com.renrovan.network.http;

/**
 * A request body: HttpConnect sends what toBytes returns for the given charset.
 */
public interface Params {
    byte[] toBytes(String charset);
}
