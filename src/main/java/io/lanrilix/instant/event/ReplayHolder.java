package io.lanrilix.instant.event;

public class ReplayHolder {
    /**
     * One subject per instance, created when the holder is constructed.
     */
    private io.reactivex.subjects.ReplaySubject<Object> subject = io.reactivex.subjects.ReplaySubject.create();
}
