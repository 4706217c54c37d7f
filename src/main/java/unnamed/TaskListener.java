/*
 * Callback contract through which a task reports stage changes, completion and errors, each with
 * HttpRequest values.
 */
package unnamed;

public interface TaskListener
{
    boolean onStageChanged(HttpRequest request, HttpRequest response, int stageId);

    void onComplete(HttpRequest response, HttpRequest responseData);

    void onError(HttpRequest response, HttpRequest errorData);
}
