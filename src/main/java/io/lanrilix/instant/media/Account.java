/*
 * Holds a profile's key, identifiers, names and picture URL. A new Account starts with a Source of
 * kind 0 labelled Instagram, which setSource can replace.
 */
package io.lanrilix.instant.media;

public class Account {

    private int ownerKey;
    private String username;
    private String ownerId;
    private Source source;
    private String fullName;
    private String profilePicUrl;

    /**
     * This matches what Source(0) would build, since that constructor sets the same label.
     */
    public Account() {
        source = new Source();
        source.setKind(0);
        source.setLabel("Instagram");
    }

    public int getOwnerKey() {
        return ownerKey;
    }

    public void setOwnerKey(int ownerKey) {
        this.ownerKey = ownerKey;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public Source getSource() {
        return source;
    }

    public void setSource(Source source) {
        this.source = source;
    }

    /**
     * Post.getTitle needs this to be non-null and falls back to getFullName when it is empty.
     */
    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }
}
