package io.lanrilix.instant.media;

public class Account {

    private int accountId;
    private String username;
    private String name;
    private Source source;
    private String avatarUrl;
    private String bio;

    /**
     * Starts with a Source of kind 0 labelled "Instagram", which setSource replaces. The other
     * fields stay null until they are set.
     */
    public Account() {
        source = new Source();
        source.setKind(0);
        source.setLabel("Instagram");
    }

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Source getSource() {
        return source;
    }

    public void setSource(Source source) {
        this.source = source;
    }

    /**
     * Post.getTitle needs this to be non-null and falls back to getAvatarUrl when it is empty.
     */
    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }
}
