/*
 * Callback interface through which an HttpRequest reports its numbered stages, then its completion
 * or its failure.
 */
package unnamed;

public interface Listener {
	public void onComplete(HttpRequest request, HttpRequest response);

	public void onError(HttpRequest request, HttpRequest response);

	public boolean onProgress(HttpRequest request, HttpRequest response,
			int stage);
}
