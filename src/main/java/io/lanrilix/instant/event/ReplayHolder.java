package io.lanrilix.instant.event;

public class ReplayHolder {
    /**
     * One subject per instance, created when the holder is constructed.
     */
    private io.b.h.b_2<Object> subject = io.b.h.b_2.c();
}
