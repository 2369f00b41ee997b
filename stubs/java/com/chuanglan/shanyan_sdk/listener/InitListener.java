// Stand-in for the ShanYan (Chuanglan) one-key login SDK's init listener (com.chuanglan.shanyan_sdk), which is not served.
package com.chuanglan.shanyan_sdk.listener;

public interface InitListener {
    void getInitStatus(int code, String result);
}
