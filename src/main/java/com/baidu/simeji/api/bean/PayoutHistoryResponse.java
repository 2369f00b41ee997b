/*
 * Gson fills this response from the JSON, one PayoutHistoryBean per entry in "results". Each bean
 * is also Parcelable, so a payout record can be passed between Android components. The Parcel
 * constructor and writeToParcel must handle the same fields in the same order. The status
 * predicates compare against the four status constants.
 */
package com.baidu.simeji.api.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.List;

import app.theme.BaseResponse;

/**
 * Answer to GET /api/v1/coin/payout/history. The list is under "results" (plural).
 */
public class PayoutHistoryResponse extends BaseResponse {

    @SerializedName("results")
    public List<PayoutHistoryBean> results;

    /**
     * One payout request. status: 0 applied, 1 verifying, 2 failed, 3 paid.
     */
    public static class PayoutHistoryBean implements Parcelable {
        public static final int STATUS_APPLIED = 0;
        public static final int STATUS_VERIFYING = 1;
        public static final int STATUS_FAILED = 2;
        public static final int STATUS_PAID = 3;

        /** Epoch milliseconds. */
        @SerializedName("createTime")
        public long createTime;

        /** Gold paid out. */
        @SerializedName("payout")
        public long payout;

        /** Money in yuan. */
        @SerializedName("money")
        public double money;

        @SerializedName("status")
        public int status;

        /** Failure reason, for a failed payout. */
        @SerializedName("reason")
        public String reason;

        public PayoutHistoryBean() {
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them: createTime, payout, money,
         * status, reason. A new field must be added at the same position in both methods, or every
         * later field is read from the wrong place.
         */
        protected PayoutHistoryBean(Parcel in) {
            createTime = in.readLong();
            payout = in.readLong();
            money = in.readDouble();
            status = in.readInt();
            reason = in.readString();
        }

        /**
         * A status outside 0..3 makes all four predicates return false.
         */
        public boolean isApplied() {
            return status == STATUS_APPLIED;
        }

        public boolean isVerifying() {
            return status == STATUS_VERIFYING;
        }

        public boolean isFailed() {
            return status == STATUS_FAILED;
        }

        public boolean isPaid() {
            return status == STATUS_PAID;
        }

        /**
         * The money as shown after "¥": 1.0 gives "1", 0.50 gives "0.5".
         */
        public String getPayoutCoins() {
            // BigDecimal.valueOf goes through Double.toString, so 0.1 stays "0.1" instead of a
            // long binary expansion. toPlainString avoids the exponent that stripTrailingZeros
            // leaves: 100.0 strips to 1E+2 but prints as "100".
            return BigDecimal.valueOf(money).stripTrailingZeros().toPlainString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(createTime);
            dest.writeLong(payout);
            dest.writeDouble(money);
            dest.writeInt(status);
            dest.writeString(reason);
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so no content flags are reported.
            return 0;
        }

        /**
         * Parcelable requires this static field named CREATOR to rebuild beans from a Parcel.
         */
        public static final Creator<PayoutHistoryBean> CREATOR = new Creator<PayoutHistoryBean>() {
            @Override
            public PayoutHistoryBean createFromParcel(Parcel in) {
                return new PayoutHistoryBean(in);
            }

            @Override
            public PayoutHistoryBean[] newArray(int size) {
                return new PayoutHistoryBean[size];
            }
        };
    }
}
