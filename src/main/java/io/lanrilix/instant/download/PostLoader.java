/*
 * Fetches one post page, takes the shared-data JSON embedded in its script tags, and stores the
 * post, its owner and its media rows in the database. It then downloads the queued files and, for
 * posts with a media list, builds one combined thumbnail strip. The parsing helpers never download
 * anything themselves: each writes database rows and appends a DownloadLink to the shared items
 * list, and parsePost downloads that list in queue order at the end. run() drives the work on
 * whichever thread executes it and makes one PostListener callback, chosen by whether the whole
 * chain succeeded.
 */
package io.lanrilix.instant.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Log;

import io.lanrilix.instant.IAMan;
import io.lanrilix.instant.database.InstantDatabase;
import io.lanrilix.instant.media.Account;
import io.lanrilix.instant.media.MediaFile;
import io.lanrilix.instant.media.MediaType;
import io.lanrilix.instant.media.Post;
import io.lanrilix.instant.util.BitmapUtils;
import io.lanrilix.instant.util.DebugLog;
import io.lanrilix.instant.util.FilePathUtils;
import io.lanrilix.instant.util.JsonHelper;
import io.lanrilix.instant.util.UrlTextFetcher;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.DataNode;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class PostLoader implements Runnable {
	
	private Context context;
	
	private String url;
	private int collectionKey = -1;
	private int groupKey = 0;
	
	private PostListener listener;
	/**
	 * Download queue shared by parsePost and its helpers; its order is the download order, and the
	 * first failing item stops the downloads.
	 */
	private ArrayList<DownloadLink> items;

	/**
	 * Row height of the merged thumbnail strip, in pixels, converted from 54 dp once when the
	 * class loads.
	 */
	private static final int THUMB_SIZE = IAMan.dpToPx(54);

	/**
	 * collectionKey is not used in parsing and is passed back unchanged in every callback;
	 * nGroupKey is handed to saveContent.
	 */
	public PostLoader(Context context, String url, PostListener listener, int collectionKey, int nGroupKey) {
		this.context = context;
		this.url = url;
		this.listener = listener;
		items = new ArrayList<DownloadLink>();
		this.collectionKey = collectionKey;
		this.groupKey = nGroupKey;
	}

	@Override
	public void run() {
		// A null or empty page reports -1 as the contents key without attempting to parse.
		String strPageText = UrlTextFetcher.downloadText(url);

		if(strPageText == null || strPageText.equalsIgnoreCase("")){
			this.listener.onPostLoaded(PostLoader.this, url, -1, collectionKey);
			return;
		}

		Post post = parsePost(strPageText);
		int nPostId = -1;
		
		// The stored post's contents key serves as its database id; -1 means no post could be parsed.
		if(post != null){
			nPostId = post.getContentsKey();
		}
		
		// isDownload() is set only at the end of parsePost, after every file downloaded, so a
		// partial failure falls through to onPostLoaded.
		if(post != null && post.isDownload()){
			this.listener.onPostLoadedWithThumbnail(PostLoader.this, url, post.getContentsKey(), post.getThumbnailFileName(), collectionKey);
		} else {
			this.listener.onPostLoaded(PostLoader.this, url, nPostId, collectionKey);
		}
	}
	
	
	/**
	 * Uses the first script data node that starts with "window" and returns null if there is none.
	 * The JSON path walked is entry_data, then PostPage[0], then graphql, then shortcode_media.
	 */
	private Post parsePost(String strPageText) {
		
		DebugLog.logDebug("response : " + strPageText);
		
		Document doc = Jsoup.parse(strPageText);
		Elements scriptElements = doc.getElementsByTag("script");

		Log.d("scriptElements", "script : " + scriptElements.toString());
		
		for (Element element : scriptElements) {
			
			for(DataNode node : element.dataNodes()){
				Log.d("scriptElements", "script2 : " + node.toString());
				
				String nodeData = node.getWholeData();
				if(nodeData != null){
					if(nodeData.startsWith("window")){
						// The prefix is removed by its length only, so the node must begin with
						// exactly that text for the JSON to start in the right place.
						String strJsonData = nodeData.substring("window._sharedData =".length());
						
						DebugLog.logDebug(strJsonData);
						
						DebugLog.logDebug("-------------------");
						
						JsonHelper jsonHelper = new JsonHelper(strJsonData);
						String entryData = jsonHelper.getString("entry_data");
						DebugLog.logDebug(entryData);
						
						DebugLog.logDebug("-------------------");
						
						jsonHelper = new JsonHelper(entryData);
						String postPage = jsonHelper.getString("PostPage");
						DebugLog.logDebug(postPage);

						DebugLog.logDebug("-------------------");
						
						// The PostPage string read above is only logged; the value used is the
						// first element of the PostPage array.
						jsonHelper.loadArray("PostPage");
						postPage = jsonHelper.getItem(0);
						
						jsonHelper = new JsonHelper(postPage);
						String strGraphQL = jsonHelper.getString("graphql");
						DebugLog.logDebug(strGraphQL);
						
						DebugLog.logDebug("-------------------");
						
						jsonHelper = new JsonHelper(strGraphQL);
						String strShortCodeMedia = jsonHelper.getString("shortcode_media");
						DebugLog.logDebug(strShortCodeMedia);
						
						DebugLog.logDebug("-------------------");
						
						Post post = new Post();
						post.setLink(url);
						
						jsonHelper = new JsonHelper(strShortCodeMedia);
						String strDisplayUrl = jsonHelper.getString("display_url");
						// The display image is queued into the thumbnail folder under its file
						// name taken from the URL; an empty or missing display_url queues nothing.
						if(strDisplayUrl != null && !"".equalsIgnoreCase(strDisplayUrl)){
							
							String strFileName = FilePathUtils.extractFileName(strDisplayUrl);
							String strFilePath = FilePathUtils.filesThumbnailPath(context, strFileName);

							DownloadLink downloadLink = new DownloadLink();
							downloadLink.setSourceUrl(strDisplayUrl);
							downloadLink.setFilePath(strFilePath);
							items.add(downloadLink);
							
						}
						
						
						// parseOwner returns null when id, username or full_name is missing, and
						// the post then carries a null account.
						Account owner = parseOwner(jsonHelper.getString("owner"));
						post.setAccount(owner);

						String strCaption = jsonHelper.getString("edge_media_to_caption");

						// parseCaption reads only the first caption edge and normalises the
						// spacing of its hashtags.
						strCaption = parseCaption(strCaption);
						post.setText(strCaption);
						post.setTimestamp(jsonHelper.getLong("taken_at_timestamp"));
						
						
						
						// Saving must come before the media and thumbnail steps, because they use
						// the returned post's contents key as the post id for their database rows.
						post = InstantDatabase.getInstance(context).saveContent(post, groupKey);
						
						
						String strCarousel = jsonHelper.getString("edge_sidecar_to_children");

						
						// A carousel takes its thumbnail fallback from its first child; a single
						// post uses its own display_url.
						if(strCarousel != null && !"".equalsIgnoreCase(strCarousel)){
							
							String carouselFirstImage = parseSidecar(strCarousel, post);
							if(post.getThumbnailUrl() == null || "".equalsIgnoreCase(post.getThumbnailUrl())){
								post.setThumbnailUrl(carouselFirstImage);
							}
							
						} else {
							
							// In the single-media branch a video downloads from video_url while
							// its thumbnail still comes from display_url.
							boolean isVideo = jsonHelper.getBoolean("is_video");
							
							String strThumbUrl = jsonHelper.getString("display_url"); // video, image ==> first => Thumbnail
							
							//video
							String mediaAddress = strThumbUrl;
							if(isVideo){
								mediaAddress = jsonHelper.getString("video_url");
							}
							
							// The media row is stored at order 0 under the saved post's key, and
							// the file is queued behind the owner avatar.
							MediaFile mediaFile = parseMedia(isVideo, mediaAddress, post.getContentsKey(), 0);
							
							saveThumbnail(strThumbUrl, post.getContentsKey());
							
							if(post.getThumbnailUrl() == null || "".equalsIgnoreCase(post.getThumbnailUrl())){
								post.setThumbnailUrl(strThumbUrl);
							}
							
						}
						
						
						DebugLog.logDebug("-------------------");
						
						// Items download in the order they were queued: display image, owner
						// avatar, media files, thumbnail. The first failure stops the loop, and
						// the post is returned without the download state set.
						for(int i = 0; i < items.size(); i++){
							if(!downloadFile(items.get(i))){
								return post;
							}
						}
						
						// In this file only parseSidecar sets a media list, so the strip is built
						// for carousel posts once all of their files are on disk.
						if(post.getMedia() != null){
							mergeThumbnails(post.getMedia());
						}
						
						// This marks a full success; run() uses it to choose
						// onPostLoadedWithThumbnail.
						post.setDownload(true);
						
						return post;
					}
				}
				
			}
			
		}
		
		return null;
			
	}
	
	/**
	 * Requires non-null id, username and full_name. Otherwise it shows a debug toast and returns
	 * null, and nothing is saved or queued.
	 */
	private Account parseOwner(String strContent){
		
		JsonHelper ownerHelper = new JsonHelper(strContent);
		
		String strId = ownerHelper.getString("id");
		String name = ownerHelper.getString("username");
		String strFullname = ownerHelper.getString("full_name");
		String strProfileURL = ownerHelper.getString("profile_pic_url");

		DebugLog.logInfo("name : " + name + 
				"\nfullname : " + strFullname +
				"\nprofileURL : " + strProfileURL);
		
		DebugLog.logDebug("-------------------");

		Account oAccount = null;
		
		if(strId != null && name != null && strFullname != null){
			
			Account tempAccount = new Account();
			
			tempAccount.setOwnerId(strId);
			tempAccount.setUsername(name);
			tempAccount.setFullName(strFullname);
			tempAccount.setProfilePicUrl(strProfileURL);

			//save account
			oAccount = InstantDatabase.getInstance(context).saveOwner(tempAccount);
			// The profile URL and key are taken from the account returned by saveOwner, not from
			// the temporary one.
			InstantDatabase.getInstance(context).updateOwnerProfileUrl(oAccount.getProfilePicUrl(), oAccount.getOwnerKey());

			
			String strFileName = FilePathUtils.extractFileName(oAccount.getProfilePicUrl());
			String strFilePath = FilePathUtils.filesProfilePath(context, strFileName);
			
			File fileProfile = new File(strFilePath);
			
			//check exist profile
			if(!fileProfile.exists()){
				if(oAccount.getProfilePicUrl() != null && !"".equalsIgnoreCase(oAccount.getProfilePicUrl())){
					DownloadLink downloadLink = new DownloadLink();
					downloadLink.setSourceUrl(oAccount.getProfilePicUrl());
					downloadLink.setFilePath(strFilePath);
					items.add(downloadLink);
				}
			}
		} else {
			DebugLog.showDebugToast("not found id or name...");
		}
		
		return oAccount;
	}
	
	/**
	 * Reads edges[0].node.text and makes every hashtag have exactly one space before it. For
	 * example, "hi #a#b" becomes "hi#a#b" after the first replace and "hi #a #b" after the second;
	 * a leading "#x" becomes " #x".
	 */
	private String parseCaption(String strContent){
		
		JsonHelper jsonHelper = new JsonHelper(strContent);
		jsonHelper.loadArray("edges");
		
		String node = new JsonHelper(jsonHelper.getItem(0)).getString("node");
		
		DebugLog.logInfo("node : " + node);
		
		jsonHelper = new JsonHelper(node);
		
		String text = jsonHelper.getString("text");
		
		text = text.replace(" #", "#").replace("#", " #");
		
		return text;
		
	}
	
	/**
	 * Each child is stored as a media row whose order is its index. A video child downloads from
	 * video_url and an image child from display_url. The first child's display_url, even for a
	 * video, becomes the thumbnail and the return value. The result is "" when there are no
	 * children.
	 */
	private String parseSidecar(String strCarousel, Post post) {
		JsonHelper jsonHelperCarousel = new JsonHelper(strCarousel);
		
		DebugLog.logDebug("-------------------");
		
		jsonHelperCarousel.loadArray("edges");
		
		ArrayList<MediaFile> mediaList = new ArrayList<MediaFile>();
		
		String firstImage = "";
		
		for(int i = 0; i < jsonHelperCarousel.length(); i++){
			String node = jsonHelperCarousel.getItem(i);
			String nodeObj = null;
			
			JsonHelper node2JsonHelper = new JsonHelper(node);
			nodeObj = node2JsonHelper.getString("node");
			
			node2JsonHelper = new JsonHelper(nodeObj);
			boolean isVideo = node2JsonHelper.getBoolean("is_video");
			String displayUrl = "";
			if(isVideo){
				displayUrl = node2JsonHelper.getString("video_url");
			} else {
				displayUrl = node2JsonHelper.getString("display_url");
			}
			
			MediaFile mediaFile = parseMedia(isVideo, displayUrl, post.getContentsKey(), i);
			mediaList.add(mediaFile);
			
			DebugLog.logDebug("-------------------");
			
			if(i == 0){
				firstImage = node2JsonHelper.getString("display_url");
				// save first image ----> thumbnail..
				
				saveThumbnail(firstImage, post.getContentsKey());
				
			}
			
		}
		
		// This replaces the post's media list with the rows built here, which mergeThumbnails
		// later reads.
		post.setMedia(mediaList);
		
		return firstImage;
		
	}
	
	/**
	 * Queues the image into the thumbnail folder and records its URL as the thumbnail of the post
	 * row with this id. A null or empty URL does nothing.
	 */
	private void saveThumbnail(String strImage, int postId){
		
		if(strImage != null && !"".equalsIgnoreCase(strImage)){
			
			DownloadLink downloadLink = new DownloadLink();
			downloadLink.setSourceUrl(strImage);
			
			String strFileName = FilePathUtils.extractFileName(strImage);
			String strFilePath = FilePathUtils.filesThumbnailPath(context, strFileName);
			
			downloadLink.setFilePath(strFilePath);
			items.add(downloadLink);
			
			InstantDatabase.getInstance(context).updateContentThumbnail(strImage, postId);

		}
		
	}
	
	
	/**
	 * Returns null and queues nothing for a null or empty URL. Otherwise it queues the file into
	 * the external video folder (kind 2) or image folder (kind 1) and inserts a MediaFile row for
	 * the post.
	 */
	private MediaFile parseMedia(boolean isVideo, String strUrl, int postId, int order){
		
		MediaFile mediaFile = null;
		
		if(strUrl != null && !"".equalsIgnoreCase(strUrl)) {
			DownloadLink downloadLink = new DownloadLink();
			downloadLink.setSourceUrl(strUrl);
			
			String strFileName = FilePathUtils.extractFileName(strUrl);
			
			String strFilePath = "";
			
			MediaType mediaType = new MediaType();
			
			// kind 2: video, kind 1: image
			if(isVideo){
				strFilePath = FilePathUtils.externalInstantVideoPath(context, strFileName);
				mediaType.setKind(2);
			} else {
				strFilePath = FilePathUtils.externalInstantImagePath(context, strFileName);
				mediaType.setKind(1);
			}
			
			
			downloadLink.setFilePath(strFilePath);
			items.add(downloadLink);
			
			mediaFile = new MediaFile();
			mediaFile.setOrder(order);
			mediaFile.setUrl(strUrl);
			mediaFile.setType(mediaType);
			
			InstantDatabase.getInstance(context).insertFile(mediaFile, postId);

		}

		return mediaFile;
	}
	
	/**
	 * Reads the whole response into memory, then writes it to the target path, replacing any
	 * existing file. Any exception is logged and turns into false, which parsePost treats as a
	 * failed post.
	 */
	private boolean downloadFile(DownloadLink item) {
		// The lock is the shared Object.class monitor, so downloads from every loader instance run
		// one at a time.
		synchronized (Object.class) {
    		try {
    			URL url = new URL(item.getSourceUrl());
    			
    			// This connection is opened only to log the length, which is -1 when the server
    			// does not send one; the data comes from a second connection below.
    			int totalSize = url.openConnection().getContentLength();

    			DebugLog.logDebug("contents Length : " + totalSize);
    		    
    			ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
    			byte[] chunk = new byte[8192];
    			int nRead;
    			try (DataInputStream dataStream = new DataInputStream(url.openStream())) {
    				while ((nRead = dataStream.read(chunk)) != -1) {
    					byteBuffer.write(chunk, 0, nRead);
    				}
    			}
    			byte[] fileData = byteBuffer.toByteArray();
    				
    			try (DataOutputStream fileOutput = new DataOutputStream(new FileOutputStream(new File(item.getFilePath())))) {
    				fileOutput.write(fileData);
    				fileOutput.flush();
    			}
    				
    			// Only files under the external package path are passed to scanMediaFile.
    			if(item.getFilePath().startsWith(FilePathUtils.externalPackagePath(context, ""))) {
    				IAMan.scanMediaFile(new File(item.getFilePath()));
    			}
    			
    		} catch (Exception exception) {
    			exception.printStackTrace();
    			DebugLog.logError("Error.." + exception.getLocalizedMessage());
    			return false;
    		}
    		return true;
        }
	}

	/**
	 * Decodes a thumbnail for each media file from its downloaded copy. Video thumbnails use
	 * MINI_KIND frames and images are decoded in full. The thumbnails are joined side by side into
	 * rows of five that start from a 1 dp wide blank strip, and the rows are then stacked. The
	 * result is written as a PNG named "ext_" plus the first file's name into the thumbnail
	 * folder.
	 */
	private void mergeThumbnails(ArrayList<MediaFile> mediaFiles) {
		
		Bitmap bitmap = Bitmap.createBitmap(IAMan.dpToPx(1), THUMB_SIZE, Bitmap.Config.ARGB_8888);

		String strMerge = "ext_";
		ArrayList<Bitmap> bitmapList = new ArrayList<>();

		for (int i = 0; i < mediaFiles.size(); i++) {
			Bitmap thumb = null;

			if (i >= mediaFiles.size()) {
				thumb = Bitmap.createBitmap(1, THUMB_SIZE, Bitmap.Config.ARGB_8888);
			} else {
				
				MediaFile item = mediaFiles.get(i);
				String strFilePath = FilePathUtils.extractFileName(item.getUrl());
				Log.d("test", "file name : " + strFilePath);

				if(i == 0){
					// The output name comes from the first media file, so a post keeps the same
					// strip file across runs.
					strMerge = strMerge + strFilePath;
				}

				if (item.getType().getKind() == 2) {
					
					strFilePath = FilePathUtils.externalInstantVideoPath(context, strFilePath);
					
					thumb = ThumbnailUtils.createVideoThumbnail(strFilePath, MediaStore.Video.Thumbnails.MINI_KIND);
						
						
				} else {
					strFilePath = FilePathUtils.externalInstantImagePath(context, strFilePath);
					thumb = BitmapFactory.decodeFile(strFilePath);
					
				}
				
			
				
			}

			// At i = 5, 10 and so on, the finished row is set aside and a fresh one is started.
			// For example, 12 items give rows 0–4 and 5–9 in bitmapList and 10–11 as the current
			// row.
			if (i != 0 && i % 5 == 0) {

				bitmapList.add(bitmap);

				bitmap = Bitmap.createBitmap(IAMan.dpToPx(1), THUMB_SIZE, Bitmap.Config.ARGB_8888);

			}

			bitmap = BitmapUtils.joinBitmaps(bitmap, thumb, THUMB_SIZE, IAMan.dpToPx(1), true, false);
		}

		// Each saved row goes on top of what is built so far, so they are taken from the last.
		for (int i = bitmapList.size() - 1; i >= 0; i--) {

			Bitmap bit = bitmapList.get(i);

			bitmap = BitmapUtils.joinBitmaps(bit, bitmap, -1, IAMan.dpToPx(1), false, false);

			// Each stored row is recycled once it has been joined into the result.
			bit.recycle();

		}
		
		String strFilePath = FilePathUtils.filesThumbnailPath(context, strMerge); 
		FileOutputStream fos = null;
		
		try {
			// Append mode is off, so an earlier strip with the same name is overwritten.
			fos = new FileOutputStream(strFilePath, false);
			
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if(fos != null){
					fos.close();
				}
				
				// The strip bitmap is recycled whether or not the compress call succeeded.
				if(bitmap != null){
					bitmap.recycle();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}

}
