/*
 * Receives a profile page's post links with the next page URL, the end of the listing, or a
 * failure.
 */
package io.lanrilix.instant.download;

import java.util.ArrayList;

public interface ProfileListener {
	public void onProfileComplete(String profileUrl, int collectionKey, int groupKey);
	
	public void onProfileFailed(String profileUrl, int collectionKey, int groupKey);
	
	public void onMediaPage(String profileUrl, String nextUrl, int collectionKey, int groupKey, ArrayList<String> codeList);
	
}
