/*
 * Callback interface: implementers receive a DownloadSession together with an integer status
 * number.
 */
package unnamed;

public interface Requester
{
    public abstract void onItemSelected(DownloadSession menu, int StatusNum);
}
