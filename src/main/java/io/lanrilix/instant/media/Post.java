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
 * Natural order is compareByIndex. The constructor starts score and index at -1, which
 * compareByIndex treats as an unset index.
 */
public class Post implements Comparable {
    private Long userId;
    private int kind;
    private int mediaKind;
    private Long timestamp;
    private int score;
    private int index;
    private String text;
    private String link;
    private String caption;
    private ArrayList<MediaFile> media;
    private Boolean hidden;
    private Boolean flagA;
    private Boolean flagB;
    private Account account;

    public Post() {
        score = -1;
        index = -1;
        mediaKind = 0;
        flagA = false;
        flagB = false;
        hidden = false;
        media = null;
    }

    @Override
    public int compareTo(Object o) {
        return compareByIndex((Post) o);
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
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

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setHidden(Boolean hidden) {
        this.hidden = hidden;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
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

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public Boolean isHidden() {
        return hidden;
    }

    public void setHiddenState(Boolean hidden) {
        this.hidden = hidden;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setFlagA(Boolean flag) {
        this.flagA = flag;
    }

    public void setFlagB(Boolean flag) {
        this.flagB = flag;
    }

    /**
     * A null or empty caption yields "". Anything else goes through FilePathUtils.extractFileName.
     */
    public String getDisplayCaption() {
        if (caption != null && !"".equalsIgnoreCase(caption))
            return FilePathUtils.extractFileName(caption);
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
     * Needs account and a non-null username. An empty username falls back to the avatar URL, and
     * the whole title is bold.
     */
    public SpannableString getTitle() {
        String title = account.getUsername();
        if (title.equalsIgnoreCase(""))
            title = account.getAvatarUrl();
        SpannableString ss = new SpannableString(title);
        ss.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * When both indexes are set, posts sort ascending by index: 3 against 7 gives -4. If either is
     * -1, they sort descending by score: 10 against 4 gives -6, so the higher score comes first.
     */
    public int compareByIndex(Post post) {

        if (index != -1 && post.index != -1)
            return getIndex() - post.getIndex();
        else
            return post.getScore() - getScore();
    }

}
