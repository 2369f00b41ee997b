/*
 * Reply to the payout query, carrying a total and a token alongside the common header.
 */
package app.theme;

import com.google.gson.annotations.SerializedName;

public class PayoutResponse extends BaseResponse {

    @SerializedName("result")
    public PayoutResult result;

    public class PayoutResult {
        @SerializedName("total")
        public long total;

        @SerializedName("token")
        public String token;
    }
}
