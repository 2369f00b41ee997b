// Stand-in for the ShanYan (Chuanglan) one-key login SDK's prefetch listener (com.chuanglan.shanyan_sdk), which is not served.
package com.chuanglan.shanyan_sdk.listener;

public interface GetPhoneInfoListener {
    void getPhoneInfoStatus(int code, String result);
}
