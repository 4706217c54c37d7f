package unnamed;

public interface RequestListener {
	public void onSuccess(HttpRequest request, HttpRequest response);

	public void onFailure(HttpRequest request, HttpRequest response);

	/**
	 * Stage codes run 0 to 7; HttpCommunicator ignores the result.
	 */
	public boolean onStageChanged(HttpRequest request, HttpRequest response,
			int stage);
}
