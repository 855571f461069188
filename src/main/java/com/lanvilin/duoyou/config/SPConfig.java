/*
 * Holds the MeiQia customer-service SDK app key and secret key constants.
 */
package com.lanvilin.duoyou.config;

public interface SPConfig {
    String MeiQiaSDK_App_Key = "YOUR_MEIQIA_APP_KEY";
    String MeiQiaSDK_Secret_Key = "YOUR_MEIQIA_SECRET_KEY";
}
