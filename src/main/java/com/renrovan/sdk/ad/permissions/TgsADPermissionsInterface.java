package com.renrovan.sdk.ad.permissions;

/**
 * Receives the consent types the player granted, comma-separated.
 */
public interface TgsADPermissionsInterface {
    void adPermissionsCallback(String permissions);
}
