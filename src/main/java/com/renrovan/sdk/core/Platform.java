/*
 * String identifiers for login platforms; GOOGLE_PLAY carries the value "GooglePlusV3", so
 * comparisons must go through the constant, not its name.
 */
package com.renrovan.sdk.core;

public interface Platform {
    String ANONYMOUS = "Anonymous";
    String Email = "Email";
    String FACEBOOK = "Facebook";
    String Line = "Line";
    String Discord = "Discord";
    String GOOGLE_PLAY = "GooglePlusV3";
    String GOOGLE_PLAY_GAMES = "GooglePlayGames";
    String TWITTER = "Twitter";
    String VK = "VK";
    String FunTap = "FunTap";
    String HuaweiHms = "HuaweiHms";
    String ANDROID_GLOBAL = "AndroidGlobal";
}
