// Stand-in for the MeiQia customer-chat SDK's MQManager (SDK not served here).
package com.meiqia.core;

public class MQManager {
    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }
}
