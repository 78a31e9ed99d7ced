package com.renrovan.sdk.activity;

/**
 * What ActivityLifecycle holds; each kind of listener extends it.
 */
public interface Listener {
}
