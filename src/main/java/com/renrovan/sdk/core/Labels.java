/*
 * Shared string constants that name SDK fields and actions such as id, platform, game id, email
 * address and code, binding, account switching, language, name, data and close.
 */
package com.renrovan.sdk.core;

public interface Labels {
    String ID = "id";
    String PLATFORM = "platform";
    String GAME_ID = "gameId";
    String EMAIL_ADDRESS = "emailAddress";
    String EMAIL_CODE = "emailCode";
    String ACTION = "action";
    String BIND = "bind";
    String BIND_PLATFORM = "bindPlatform";
    String SWITCH_ACCOUNT = "switchAccount";
    String LANGUAGE = "language";
    String REQUIRE_USER_PLATFORM_SELECT = "requireUserPlatformSelect";

    String NAME = "name";
    String DATA = "data";
    String CLOSE = "close";

    String GAME_ID_K1D2 = "k1d2";
    String GAME_ID_K1D23 = "k1d23";
}
