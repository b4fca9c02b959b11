package io.lanrilix.instant.download;

/**
 * A plain pair of a source URL and the file path it is saved to, with no checks.
 */
public class DownloadLink {
    private String filePath;
    private String sourceUrl;

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
