/*
 * Mutable account holder with uid, username and token, each null until its setter runs;
 * GameActivity reads username and uid once login succeeds.
 */
package com.renrovan.framework.bean;

/**
 * The logged-in account that a channel hands to the login listener.
 */
public class UserInfo {
    private String uid;
    private String username;
    /**
     * Set like the other fields; GameActivity never reads it.
     */
    private String token;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
