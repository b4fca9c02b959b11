package io.lanrilix.instant.download;

public interface PostListener {
	
	/**
	 * nContentsKey is the saved post's contents key, or -1 when the fetch or parse failed.
	 */
	public void onPostLoaded(PostLoader loader, String pageUrl, int nContentsKey, int nCollectionKey);
	
	/**
	 * Called only after all of the post's files downloaded.
	 */
	public void onPostLoadedWithThumbnail(PostLoader loader, String pageUrl, int nContentsKey, String strThumbnailName, int nCollectionKey);
	
}
