package com.baidu.simeji.api.bean;

import com.google.gson.annotations.SerializedName;

import app.theme.BaseResponse;

/**
 * Answer to GET api/v1/task/{id}: the token to send back (as its MD5) and the day's play counts.
 */
public class TaskTokenResponse extends BaseResponse {

    public static final int CODE_REQUEST_LIMIT = 4001;
    public static final int CODE_COIN_LIMIT = 4003;

    @SerializedName("result")
    public TaskResult result;

    /**
     * Code 4001: the daily request limit is reached.
     */
    public boolean isLimitRequest() {
        return getErrorCode() == CODE_REQUEST_LIMIT;
    }

    /**
     * Code 4003: the daily coin limit is reached.
     */
    public boolean isCoinLimitRequest() {
        return getErrorCode() == CODE_COIN_LIMIT;
    }

    public static class TaskResult {
        @SerializedName("taskToken")
        public String taskToken;

        @SerializedName("totalPlayed")
        public int totalPlayed;

        @SerializedName("leftCount")
        public int leftCount;
    }
}
