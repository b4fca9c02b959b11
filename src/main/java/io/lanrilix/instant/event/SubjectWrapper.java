package io.lanrilix.instant.event;

/**
 * Holds one subject made when the instance is built. emit and asObservable both go through that
 * same subject.
 */
public class SubjectWrapper {

    private io.b.h.a_2<Object> subject = io.b.h.a_2.c();

    public void emit(Object event) {
        subject.a_(event);
    }

    public io.b.b_2<Object> asObservable() {
        return subject.b();
    }
}
