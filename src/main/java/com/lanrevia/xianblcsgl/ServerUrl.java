package com.lanrevia.xianblcsgl;

/**
 * Both fields are public static and not final, so any code can reassign them at runtime.
 */
public class ServerUrl {

    /*门退商家线上地址*/
    public static String URL = "http://app.server.example:8080";
    public static String QR_FORMAT = "http://appshare.server.example/?id";
}
