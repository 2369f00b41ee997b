/*
 * Reply to the bind-status and bind calls in UserAccountApi, telling whether WeChat, a name and a
 * phone number are bound, on top of the common header.
 */
package app.theme;

import com.google.gson.annotations.SerializedName;

public class BindStatusResponse extends BaseResponse {

    @SerializedName("result")
    public BindStatus result;

    public class BindStatus {
        @SerializedName("wechatBind")
        public boolean wechatBound;

        @SerializedName("nameBind")
        public boolean nameBound;

        @SerializedName("phoneBind")
        public boolean phoneBound;
    }
}
