package com.renrovan.framework.bean;

/**
 * The SDK's details, as ISdkListener reports them.
 */
public class SdkInfo {
}
