package unnamed;

/**
 * Receives a status code for a menu.
 */
public interface TaskListener2
{
    public abstract void onTaskStatus(Menu menu, int StatusNum);
}
