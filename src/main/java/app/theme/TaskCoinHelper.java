/*
 * Claims the coin reward of a task in two chained requests and reports the outcome through
 * TaskCoinCallback. fetchCoin calls onStart and fetches a task token, then stops with
 * onLimitReached if the server reports a limit; otherwise it posts the MD5 of the token to
 * submitTask. Each path ends in exactly one of onCoinGranted, onLimitReached, onFailure or
 * onNetworkError. onFinish follows every one of them except onLimitReached.
 */
package app.theme;

import com.baidu.simeji.SimejiApplication;
import com.baidu.simeji.api.bean.TaskTokenResponse;
import com.keyboard.lezhuan.R;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TaskCoinHelper {

    public static void fetchCoin(final int taskId, final TaskCoinCallback callback) {
        // A null callback means no request is made at all.
        if (callback != null) {
            callback.onStart();
            ApiClient.createService(TaskApi.class).getTask(taskId).enqueue(new Callback<TaskTokenResponse>() {
                @Override
                public void onResponse(Call<TaskTokenResponse> call, Response<TaskTokenResponse> response) {
                    // Retrofit gives a null body for non-2xx replies as well as empty ones, and
                    // both count as failure.
                    if (response.body() != null) {
                        TaskTokenResponse tokenResponse = response.body();
                        // The two limit checks come before the token is read. Each reports its own
                        // string resource, and unlike the other endings, neither is followed by
                        // onFinish.
                        if (tokenResponse.isLimitRequest()) {
                            callback.onLimitReached(R.string.toast_text_today_reach_to_limit);
                        } else if (tokenResponse.isCoinLimitRequest()) {
                            callback.onLimitReached(R.string.toast_text_today_coin_count_reach_to_limit);
                        } else if (tokenResponse.result != null) {
                            final String taskToken = tokenResponse.result.taskToken;
                            callback.onTokenReceived(taskToken);
                            // The server receives the MD5 of the token, while onTokenReceived has
                            // already been given the raw token.
                            ApiClient.createService(TaskApi.class).submitTask(taskId, HashUtils.md5(taskToken)).enqueue(new Callback<TaskCoinResponse>() {
                                @Override
                                public void onResponse(Call<TaskCoinResponse> call, Response<TaskCoinResponse> response) {
                                    if (response.body() != null && response.body().result != null) {
                                        int coin = response.body().result.coin;
                                        callback.onCoinGranted(coin);
                                        callback.onFinish();
                                    } else {
                                        callback.onFailure();
                                        callback.onFinish();
                                    }
                                }

                                @Override
                                public void onFailure(Call<TaskCoinResponse> call, Throwable t) {
                                    // A transport failure is classified by current connectivity:
                                    // with a network it is a plain onFailure, without one it is
                                    // onNetworkError.
                                    if (DownloadManager.isNetworkAvailable(SimejiApplication.getInstance())) {
                                        callback.onFailure();
                                        callback.onFinish();
                                    } else {
                                        callback.onNetworkError();
                                        callback.onFinish();
                                    }
                                }
                            });
                        } else {
                            callback.onFailure();
                            callback.onFinish();
                        }
                    } else {
                        callback.onFailure();
                        callback.onFinish();
                    }
                }

                @Override
                public void onFailure(Call<TaskTokenResponse> call, Throwable t) {
                    if (DownloadManager.isNetworkAvailable(SimejiApplication.getInstance())) {
                        callback.onFailure();
                        callback.onFinish();
                    } else {
                        callback.onNetworkError();
                        callback.onFinish();
                    }
                }
            });
        }
    }

    public interface TaskCoinCallback {
        void onStart();

        void onTokenReceived(String token);

        void onCoinGranted(int coin);

        void onNetworkError();

        void onLimitReached(int messageId);

        void onFailure();

        void onFinish();
    }
}
