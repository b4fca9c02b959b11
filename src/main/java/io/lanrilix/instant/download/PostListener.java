package io.lanrilix.instant.download;

public interface PostListener {
	
	/**
	 * nDBId is the saved post's contents key, or -1 when the fetch or parse failed.
	 */
	public void onPostLoaded(PostLoader loader, String pageUrl, int nDBId, int nIndex);
	
	/**
	 * Called only after all of the post's files downloaded.
	 */
	public void onPostLoadedWithShortcode(PostLoader loader, String pageUrl, int nDBId, String strShortcode, int nIndex);
	
}
