// Stand-in for the MeiQia customer-chat SDK's init callback (SDK not served here).
package com.meiqia.core.callback;

public interface OnInitCallback {
    void onSuccess(String clientId);

    void onFailure(int code, String message);
}
