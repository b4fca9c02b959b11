/*
 * Holds a source kind and label. The int constructor always labels it Instagram, while the
 * no-argument one leaves label null.
 */
package io.lanrilix.instant.media;

public class Source {
    private int kind;
    private String label;

    public Source() {

    }

    public Source(int kind) {
        this.kind = kind;
        label = "Instagram";
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
