/*
 * Fetches a profile page or a paging URL, reads the shared-data JSON embedded in its scripts, and
 * reports the post links it lists to a ProfileListener. When no collection key is supplied, the
 * user's id and username first resolve a group and a collection in the database, and those keys go
 * into every callback. A run that finishes parsing calls onMediaPage with the links and a
 * next-page URL, or onProfileComplete when the page lists no posts; otherwise it calls
 * onProfileFailed.
 */
package io.lanrilix.instant.download;

import android.content.Context;
import android.util.Log;

import io.lanrilix.instant.IAMan;
import io.lanrilix.instant.database.InstantDatabase;
import io.lanrilix.instant.media.FeedItem;
import io.lanrilix.instant.util.DebugLog;
import io.lanrilix.instant.util.JsonHelper;
import io.lanrilix.instant.util.UrlTextFetcher;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.DataNode;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ProfileLoader implements Runnable {
	
	private Context context;

	private String profileUrl;
	/**
	 * Page actually fetched. When it is null, the profile URL is used, and later pages use the
	 * max_id URL built in parseProfile.
	 */
	private String fetchUrl;
	
	private ProfileListener listener;
	private ArrayList<DownloadLink> entries;
	private static final int THUMB_SIZE = IAMan.dpToPx(54);

	/**
	 * -1 until the user data has been resolved in parseProfile.
	 */
	private int collectionKey = -1;
	private int groupKey = 0;
	
	public ProfileLoader(Context context, String profileUrl, String updateUrl, int nCollectionKey, int nGroupKey,  ProfileListener listener) {
		this.context = context;
		this.profileUrl = profileUrl;
		this.fetchUrl = updateUrl;
		this.collectionKey = nCollectionKey;
		this.groupKey = nGroupKey;
		
		this.listener = listener;
		this.entries = new ArrayList<DownloadLink>();
	}

	@Override
	public void run() {
		// With no update URL, the profile page itself is fetched.
		if(this.fetchUrl == null)
			this.fetchUrl = this.profileUrl;

		String strPageText = UrlTextFetcher.downloadText(fetchUrl);
		// A page that could not be fetched, or holds no shared data, fails the profile.
		if(strPageText == null || strPageText.equalsIgnoreCase("") || !parseProfile(strPageText)){
			listener.onProfileFailed(this.profileUrl, collectionKey, groupKey);
		}
		
	}

	private boolean parseProfile(String strPageText) {
		
		DebugLog.logDebug("response : " + strPageText);
		Document doc = Jsoup.parse(strPageText);
		Elements scriptElements = doc.getElementsByTag("script");

		
		
		// Returns false when no script starts with "window", or when parseUser gives no user.
		for (Element element : scriptElements) {
			
			for(DataNode node : element.dataNodes()){
				
				String nodeData = node.getWholeData();
				if(nodeData != null){
					if(nodeData.startsWith("window")){
						// The prefix is removed by its length only, so the node must start with
						// exactly that text.
						String strJsonData = nodeData.substring("window._sharedData =".length());
						
						DebugLog.logDebug(strJsonData);
						
						DebugLog.logDebug("-------------------");
						
						JsonHelper jsonHelper = new JsonHelper(strJsonData);
						String entryData = jsonHelper.getString("entry_data");
						DebugLog.logDebug(entryData);
						
						DebugLog.logDebug("-------------------");
						
						jsonHelper = new JsonHelper(entryData);
						String postPage = jsonHelper.getString("ProfilePage");
						DebugLog.logDebug(postPage);

						DebugLog.logDebug("-------------------");
						
						// Reads the first element of the ProfilePage array; the string read above
						// is only logged.
						jsonHelper.loadArray("ProfilePage");
						postPage = jsonHelper.getItem(0);
						
						jsonHelper = new JsonHelper(postPage);
						String strGraphQL = jsonHelper.getString("graphql");
						
						jsonHelper = new JsonHelper(strGraphQL);
						String user = jsonHelper.getString("user");
						DebugLog.logDebug(user);
						
						DebugLog.logDebug("-------------------");
						
						jsonHelper = new JsonHelper(user);
						
						FeedItem userItem = null;
						
						// -1 means the collection is not yet known. It is resolved once from the user
						// data and then reused.
						if(collectionKey == -1){
							userItem = parseUser(jsonHelper);
							if(userItem == null)
								return false;
							
							collectionKey = userItem.getCollectionKey();
							groupKey = userItem.getGroupKey();
						}
						
						
						// The post list is media.nodes. An empty list ends the listing with
						// onProfileComplete.
						String strMedia = jsonHelper.getString("media");
						jsonHelper = new JsonHelper(strMedia);
						
						jsonHelper.loadArray("nodes");
						
						if(jsonHelper.length() == 0){
							listener.onProfileComplete(this.profileUrl, collectionKey, groupKey);
							return true;
						}
						
						ArrayList<String> codeList = new ArrayList<String>();
						String strPostId = "";
						for(int i = 0; i < jsonHelper.length(); i++){
							
							JsonHelper itemHelper = new JsonHelper(jsonHelper.getItem(i));
							String strLink = "https://www.instagram.com/p/" + itemHelper.getString("code");
							
							
							// A node with an empty code yields the bare prefix, and that link is
							// skipped.
							if(!"https://www.instagram.com/p/".equalsIgnoreCase(strLink)){
								codeList.add(strLink);
							}
							
							// Only the last node's id survives the loop, so the next page starts
							// after the last post listed here.
							strPostId = itemHelper.getString("id");
							
						}
						
						
						// Always built from profileUrl rather than fetchUrl, so max_id parameters
						// do not pile up. For example, a profile URL ending "/name/" with a last
						// id of 123 gives "/name/?max_id=123".
						String strNextURL = String.format("%s?max_id=%s", this.profileUrl, strPostId);
						
						DebugLog.logInfo("strNextURL : " + strNextURL);
						
						listener.onMediaPage(profileUrl, strNextURL, collectionKey, groupKey, codeList);
						
						DebugLog.logDebug("-------------------");		
						return true;
					}
				}
				
			}
			
		}
		return false;
	}
	
	/**
	 * Requires non-null id, username and full_name. It gets a group key for the user id, then a
	 * FeedItem for the username in that group. When a field is missing it shows a debug toast and
	 * returns null, which fails the profile.
	 */
	private FeedItem parseUser(JsonHelper jsonHelper){

		String strId = jsonHelper.getString("id");
		String name = jsonHelper.getString("username");
		String strFullname = jsonHelper.getString("full_name");
		String strProfileURL = jsonHelper.getString("profile_pic_url");

		
		DebugLog.logInfo("name : " + name + 
				"\nfullname : " + strFullname +
				"\nprofileURL : " + strProfileURL + 
				"\nid : " + strId);
		
		DebugLog.logDebug("-------------------");

		FeedItem feedItem = null;
		
		if(strId != null && name != null && strFullname != null){

			//save group
			int nGroupKey = InstantDatabase.getInstance(context).getOrCreateGroup(strId);
			Log.d("nGroupKey", "nGroupKey : " + nGroupKey);
			
			feedItem = InstantDatabase.getInstance(context).getOrCreateCollection(name, nGroupKey);
			
		} else {
			DebugLog.showDebugToast("not found id or name...");
		}
		
		return feedItem;
	}
	
}
