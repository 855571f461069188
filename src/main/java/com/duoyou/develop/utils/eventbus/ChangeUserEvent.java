package com.duoyou.develop.utils.eventbus;

/**
 * Posted when the user logs out or the account changes; userToken is the new user's token, empty
 * when there is none.
 */
public class ChangeUserEvent {

    /**
     * Whether the account has already been switched in this run of the app.
     */
    public static boolean currentIsChangeUser;

    private final String userToken;

    public ChangeUserEvent(String userToken) {
        this.userToken = userToken;
    }

    public String getUserToken() {
        return userToken;
    }

    public static void setCurrentIsChangeUser(boolean changeUser) {
        currentIsChangeUser = changeUser;
    }
}
