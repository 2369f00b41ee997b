/*
 * Retrofit endpoints for the user account: login, returning TaskMainResponse and optionally taking
 * a date query; binding WeChat, a name and a phone; and coin payouts with their history. bindPhone
 * POSTs the number, and verifyPhone PUTs it with a code to the same path. bindPhoneFlash sends a
 * signed set of fields in one request.
 */
package app.theme;

import com.baidu.simeji.api.bean.PayoutHistoryResponse;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface UserAccountApi {

    @GET("api/v1/user")
    Call<TaskMainResponse> login();

    @GET("api/v1/user")
    Call<TaskMainResponse> login(@Query("date") String date);

    @GET("/api/v1/user/bind/status")
    Call<BindStatusResponse> getBindStatus();

    @FormUrlEncoded
    @POST("/api/v1/user/bind/wechat")
    Call<BindStatusResponse> bindWechat(@Field("code") String code);

    @GET("/api/v1/coin/payout")
    Call<PayoutResponse> getPayout();

    /**
     * Sends the amount as a string together with a token. Only the common header comes back, so
     * the result is read with isSuccess or getErrorCode.
     */
    @FormUrlEncoded
    @POST("/api/v1/coin/payout")
    Call<BaseResponse> requestPayout(@Field("amount") String amount, @Field("token") String token);

    @GET("/api/v1/coin/payout/history")
    Call<PayoutHistoryResponse> getPayoutHistory();

    @FormUrlEncoded
    @POST("/api/v1/user/bind/name")
    Call<BindStatusResponse> bindName(@Field("name") String name);

    @FormUrlEncoded
    @POST("/api/v1/user/bind/phone")
    Call<BindStatusResponse> bindPhone(@Field("phone") String phone);

    @FormUrlEncoded
    @PUT("/api/v1/user/bind/phone")
    Call<BindStatusResponse> verifyPhone(@Field("phone") String phone, @Field("code") String code);

    @FormUrlEncoded
    @POST("/api/v1/user/bind/phone/flash")
    Call<BindStatusResponse> bindPhoneFlash(@Field("accessToken") String accessToken, @Field("telecom") String telecom, @Field("timeStamp") long timeStamp,
                                            @Field("randoms") String randoms, @Field("version") String version, @Field("device") String device,
                                            @Field("sign") String sign);
}
