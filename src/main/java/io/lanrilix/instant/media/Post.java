package io.lanrilix.instant.media;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import io.lanrilix.instant.util.FilePathUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Natural order is compareByReferIdx. The constructor starts contentsKey and referIdx at -1,
 * which compareByReferIdx treats as an unset referIdx.
 */
public class Post implements Comparable {
    private Long downloadDate;
    private int groupKey;
    private int mediaKind;
    private Long timestamp;
    private int contentsKey;
    private int referIdx;
    private String text;
    private String link;
    private String thumbnailUrl;
    private ArrayList<MediaFile> media;
    private Boolean download;
    private Boolean postDelete;
    private Boolean downloadDelete;
    private Account account;

    public Post() {
        contentsKey = -1;
        referIdx = -1;
        mediaKind = 0;
        postDelete = false;
        downloadDelete = false;
        download = false;
        media = null;
    }

    @Override
    public int compareTo(Object o) {
        return compareByReferIdx((Post) o);
    }

    public int getGroupKey() {
        return groupKey;
    }

    public void setGroupKey(int groupKey) {
        this.groupKey = groupKey;
    }

    public ArrayList<MediaFile> getMedia() {
        return media;
    }

    /**
     * Expects a non-null list. mediaKind is 2 for several files and 1 for a single file whose type
     * kind is 2. It is 0 otherwise, including for an empty list. A single file must already have
     * its type set.
     */
    public void setMedia(ArrayList<MediaFile> media) {
        this.media = media;
        if (media.size() == 0)
            mediaKind = 0;
        else if (media.size() > 1)
            mediaKind = 2;
        else if (media.size() == 1) {
            if (media.get(0).getType().getKind() == 2)
                mediaKind = 1;
            else
                mediaKind = 0;
        }
    }

    public int getMediaKind() {
        return mediaKind;
    }

    public int getReferIdx() {
        return referIdx;
    }

    public void setReferIdx(int referIdx) {
        this.referIdx = referIdx;
    }

    public void setDownload(Boolean download) {
        this.download = download;
    }

    public void setDownloadDate(Long downloadDate) {
        this.downloadDate = downloadDate;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public int getContentsKey() {
        return contentsKey;
    }

    public void setContentsKey(int contentsKey) {
        this.contentsKey = contentsKey;
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public Boolean isDownload() {
        return download;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setPostDelete(Boolean postDelete) {
        this.postDelete = postDelete;
    }

    public void setDownloadDelete(Boolean downloadDelete) {
        this.downloadDelete = downloadDelete;
    }

    /**
     * A null or empty thumbnail URL yields "". Anything else goes through
     * FilePathUtils.extractFileName.
     */
    public String getThumbnailFileName() {
        if (thumbnailUrl != null && !"".equalsIgnoreCase(thumbnailUrl))
            return FilePathUtils.extractFileName(thumbnailUrl);
        else
            return "";
    }

    /**
     * Joins matched tags with single spaces and leaves out the preceding delimiter. "hi #a,x/#b
     * #c" gives "#a #c", because '/' may not precede a tag.
     */
    public String getHashtags() {
        String input = text;
        String patternStr = "(?:^|\\s|[\\p{Punct}&&[^/]])(#[\\p{L}0-9-_]+)";

        Pattern pattern = Pattern.compile(patternStr, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(input);
        String tags = "";
        while (matcher.find()) {
            if (!tags.equalsIgnoreCase("")) {
                tags += " ";
            }
            String tag = matcher.group(1);
            tags += tag;
        }
        return tags;
    }

    public SpannableString getHighlightedText() {
        return highlight(text);
    }

    /**
     * Each matched tag, without its delimiter, gets a span where it matched. So a repeated tag gets
     * one span per occurrence.
     */
    public static SpannableString highlight(String input) {
        SpannableString returnText = new SpannableString(input);

        // matches hashtags preceded by the start of the text, whitespace or punctuation other than '/'
        String patternStr = "(?:^|\\s|[\\p{Punct}&&[^/]])(#[\\p{L}0-9-_]+)";

        Pattern pattern = Pattern.compile(patternStr, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(input);

        while (matcher.find()) {
            String tag = matcher.group(1); // get the matching group
            int indexOfKeyword = matcher.start(1); //the tag's own position, not an earlier copy of its text

            int endIndex = indexOfKeyword + tag.length(); //making endIndex for Spannable

            returnText.setSpan(new ForegroundColorSpan(0xFF2499E7), indexOfKeyword, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return returnText;
    }

    /**
     * Needs account and a non-null username. An empty username falls back to the full name, and
     * the whole title is bold.
     */
    public SpannableString getTitle() {
        String title = account.getUsername();
        if (title.equalsIgnoreCase(""))
            title = account.getFullName();
        SpannableString ss = new SpannableString(title);
        ss.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * When both referIdx values are set, posts sort ascending by referIdx: 3 against 7 gives -4. If
     * either is -1, they sort descending by contentsKey: 10 against 4 gives -6, so the higher key
     * comes first.
     */
    public int compareByReferIdx(Post post) {

        if (referIdx != -1 && post.referIdx != -1)
            return getReferIdx() - post.getReferIdx();
        else
            return post.getContentsKey() - getContentsKey();
    }

}
