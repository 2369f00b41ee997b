package app.theme;

/**
 * Answer of an HttpClient post: the response text, or why it failed.
 */
public interface TextResponseHandler {
    void onTextReceived(String result);

    void onTextFailed(String reason);
}
