package app.theme;

import com.baidu.simeji.api.bean.TaskTokenResponse;

public interface TaskApi {

    /**
     * GET and POST share this path: GET returns the token that POST sends back.
     */
    @GetRequest("api/v1/task/{id}")
    Call<TaskTokenResponse> getTask(@PathParam("id") int taskId);

    @MethodMarker
    @PostRequest("api/v1/task/{id}")
    Call<TaskCoinResponse> submitTask(
            @PathParam("id") int taskId,
            @FieldParam("taskToken") String taskToken
    );

    /**
     * Same as submitTask plus a relatedToken field.
     */
    @MethodMarker
    @PostRequest("/api/v1/task/{id}")
    Call<TaskCoinResponse> submitTaskWithRelated(
            @PathParam("id") int taskId,
            @FieldParam("taskToken") String taskToken,
            @FieldParam("relatedToken") String relatedToken
    );
}
