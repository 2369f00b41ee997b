/*
 * Status header of each server reply, read by BaseResponse: a code, a message text and the server
 * time. toString labels code as status and messageInfo as message.
 */
package app.theme;

import com.google.gson.annotations.SerializedName;

public class MessageHeader {

    @SerializedName("code")
    public int code;

    @SerializedName("messageInfo")
    public String messageInfo;

    @SerializedName("serverTime")
    public long serverTime;

    @Override
    public String toString() {
        return "MessageHeader{" +
                "status=" + code +
                ", message='" + messageInfo + '\'' +
                ", serverTime=" + serverTime +
                '}';
    }
}
