/*
 * Retrofit endpoints for the task flow used by TaskCoinHelper. A GET returns a token for the task
 * id, and a form POST to the same id sends the token back to claim coins; the second POST variant
 * also sends a relatedToken.
 */
package app.theme;

import com.baidu.simeji.api.bean.TaskTokenResponse;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface TaskApi {

    @GET("api/v1/task/{id}")
    Call<TaskTokenResponse> getTask(@Path("id") int taskId);

    @FormUrlEncoded
    @POST("api/v1/task/{id}")
    Call<TaskCoinResponse> submitTask(
            @Path("id") int taskId,
            @Field("taskToken") String taskToken
    );

    @FormUrlEncoded
    @POST("/api/v1/task/{id}")
    Call<TaskCoinResponse> submitTaskWithRelated(
            @Path("id") int taskId,
            @Field("taskToken") String taskToken,
            @Field("relatedToken") String relatedToken
    );
}
