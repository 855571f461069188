// Stand-in for UMeng's OAID callback (SDK not served here).
package com.umeng.commonsdk.listener;

public interface OnGetOaidListener {
    void onGetOaid(String oaid);
}
