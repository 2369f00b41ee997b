/*
 * Reply to the user login call. Under result it holds the account profile, coin totals, check-in
 * status, a blocked flag and the gold-per-yuan rate.
 */
package app.theme;

import com.google.gson.annotations.SerializedName;

public class TaskMainResponse extends BaseResponse {

    @SerializedName("result")
    public TaskMainBean result;

    @Override
    public String toString() {
        // Nested toString calls render the whole tree; a null result prints as null.
        return "TaskMainResponse{" +
                "result=" + result +
                '}';
    }

    public class TaskMainBean {
        @SerializedName("userId")
        public long userId;

        @SerializedName("nickName")
        public String nickName;

        @SerializedName("token")
        public String token;

        @SerializedName("headImgUrl")
        public String headImgUrl;

        @SerializedName("coin")
        public CoinBean coin;

        @SerializedName("checkStatus")
        public CheckStatus checkStatus;

        @SerializedName("blocked")
        public boolean blocked;

        /**
         * Gold per yuan of a withdrawal (TaskServerIdentity.getGoldPerYuan keeps it).
         */
        @SerializedName("goldPerYuan")
        public int goldPerYuan;

        @Override
        public String toString() {
            return "TaskMainBean{" +
                    "userId=" + userId +
                    ", nickName='" + nickName + '\'' +
                    ", token='" + token + '\'' +
                    ", headImgUrl='" + headImgUrl + '\'' +
                    ", coin=" + coin +
                    ", checkStatus=" + checkStatus +
                    ", blocked=" + blocked +
                    '}';
        }
    }

    /**
     * Coin counts as longs: the running total and the amounts earned yesterday and today.
     */
    public class CoinBean {
        @SerializedName("total")
        public long total;

        @SerializedName("yesterday")
        public long yesterday;

        @SerializedName("today")
        public long today;

        @Override
        public String toString() {
            return "CoinBean{" +
                    "total=" + total +
                    ", yesterday=" + yesterday +
                    ", today=" + today +
                    '}';
        }
    }

    /**
     * Whether today's check-in is done, plus the day count; its toString labels it
     * CheckStatusBean.
     */
    public class CheckStatus {
        @SerializedName("todayChecked")
        public boolean todayChecked;

        @SerializedName("dayChecked")
        public int dayChecked;

        @Override
        public String toString() {
            return "CheckStatusBean{" +
                    "todayChecked=" + todayChecked +
                    ", dayChecked=" + dayChecked +
                    '}';
        }
    }
}
