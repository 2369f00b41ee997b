package app.theme;

import com.baidu.simeji.api.bean.PayoutHistoryResponse;

public interface UserApi2 {

    @GetRequest("api/v1/user")
    Call<TaskMainResponse> login();

    /**
     * Same request with a date query parameter. The other overload sends no date.
     */
    @GetRequest("api/v1/user")
    Call<TaskMainResponse> login(@QueryParam("date") String date);

    @GetRequest("/api/v1/user/bind/status")
    Call<BindStatusResponse> getBindStatus();

    @MethodMarker
    @PostRequest("/api/v1/user/bind/wechat")
    Call<BindStatusResponse> bindWechat(@FieldParam("code") String code);

    /**
     * The result holds a total and a token.
     */
    @GetRequest("/api/v1/coin/payout")
    Call<PayoutResponse> getPayout();

    /**
     * The amount is sent as a string.
     */
    @MethodMarker
    @PostRequest("/api/v1/coin/payout")
    Call<BaseResponse> requestPayout(@FieldParam("amount") String amount, @FieldParam("token") String token);

    @GetRequest("/api/v1/coin/payout/history")
    Call<PayoutHistoryResponse> getPayoutHistory();

    @MethodMarker
    @PostRequest("/api/v1/user/bind/name")
    Call<BindStatusResponse> bindName(@FieldParam("name") String name);

    @MethodMarker
    @PostRequest("/api/v1/user/bind/phone")
    Call<BindStatusResponse> bindPhone(@FieldParam("phone") String phone);

    /**
     * Same path as bindPhone: POST sends the phone, PUT sends the phone with its code.
     */
    @MethodMarker
    @PutRequest("/api/v1/user/bind/phone")
    Call<BindStatusResponse> verifyPhone(@FieldParam("phone") String phone, @FieldParam("code") String code);

    /**
     * timeStamp is sent as a long, and sign comes last among the fields.
     */
    @MethodMarker
    @PostRequest("/api/v1/user/bind/phone/flash")
    Call<BindStatusResponse> bindPhoneFlash(@FieldParam("accessToken") String accessToken, @FieldParam("telecom") String telecom, @FieldParam("timeStamp") long timeStamp,
                                            @FieldParam("randoms") String randoms, @FieldParam("version") String version, @FieldParam("device") String device,
                                            @FieldParam("sign") String sign);
}
