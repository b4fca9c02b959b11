package io.lanrilix.instant.download;

import java.util.ArrayList;

public interface ProfileListener {
	public void onProfileComplete(String username, int groupId, int groupKey);
	
	public void onProfileFailed(String username, int groupId, int groupKey);
	
	/**
	 * nextUrl requests the posts after the last id on this page.
	 */
	public void onMediaPage(String username, String nextUrl, int groupId, int groupKey, ArrayList<String> codeList);
	
}
