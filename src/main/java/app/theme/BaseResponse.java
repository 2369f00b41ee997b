/*
 * Common envelope for JSON server replies: the message header carries a status code and the server
 * time, and the helpers read them with defaults when the header is absent. isSuccess is true only
 * for code 200; a missing header gives error code 0 and server time 0.
 */
package app.theme;

import com.google.gson.annotations.SerializedName;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaseResponse {

    public static final int CODE_SUCCESS = 200;
    public static final int CODE_COIN_REACH_TO_LIMIT = 4001;

    public static final Callback<BaseResponse> EMPTY_CALLBACK = new Callback<BaseResponse>() {
        @Override
        public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {

        }

        @Override
        public void onFailure(Call<BaseResponse> call, Throwable t) {

        }
    };

    @SerializedName("message")
    public MessageHeader message;

    public boolean isSuccess() {
        return message != null && message.code == CODE_SUCCESS;
    }

    public int getErrorCode() {
        return message != null ? message.code : 0;
    }

    public long getServerTime() {
        return message != null ? message.serverTime : 0L;
    }
}
