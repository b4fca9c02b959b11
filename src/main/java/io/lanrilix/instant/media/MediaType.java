/*
 * Pairs a numeric media kind with a label that setKind derives: 1 gives Image, 2 gives Video,
 * anything else Unknown.
 */
package io.lanrilix.instant.media;

public class MediaType {
    private int kind;
    private String label;

    public MediaType() {

    }

    public MediaType(int kind) {
        this.kind = kind;
        setKind(kind);
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
        if (kind == 1)
            label = "Image";
        else if (kind == 2)
            label = "Video";
        else
            label = "Unknown";
    }
}
