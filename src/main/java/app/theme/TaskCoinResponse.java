/*
 * Reply to submitTask; the coins granted are read from the JSON field getCoin.
 */
package app.theme;

import com.google.gson.annotations.SerializedName;

public class TaskCoinResponse extends BaseResponse {

    @SerializedName("result")
    public CoinResult result;

    public static class CoinResult {
        @SerializedName("getCoin")
        public int coin;
    }
}
