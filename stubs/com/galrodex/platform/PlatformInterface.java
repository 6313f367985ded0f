package com.galrodex.platform;

import org.json.JSONObject;

/**
 * Stand-in for the game engine's side of the platform bridge (the engine that hosts ThirdPlatform
 * is not part of this project). It keeps what ThirdPlatform tells it and answers the area, role and
 * platform name that its caller set.
 */
public class PlatformInterface {

    public static JSONObject loginData;
    public static int cancelCode = -1;
    public static int logoutCount;
    public static String areaId = "";
    public static String roleId = "";
    public static String platformName = "";

    public static void onLoginSuccess(JSONObject data) {
        loginData = data;
    }

    public static void onLoginCancel(int code) {
        cancelCode = code;
    }

    public static void PlatformToGameLogout() {
        logoutCount++;
    }

    public static String getAreaID() {
        return areaId;
    }

    public static String getRoleID() {
        return roleId;
    }

    public static String getPlatformName() {
        return platformName;
    }
}
