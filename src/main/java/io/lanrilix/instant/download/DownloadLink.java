package io.lanrilix.instant.download;

/**
 * A plain pair of a download URL and its title, with no checks.
 */
public class DownloadLink {
    private String url;
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
