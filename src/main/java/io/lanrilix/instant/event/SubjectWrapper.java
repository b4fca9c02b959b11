package io.lanrilix.instant.event;

/**
 * Holds one subject made when the instance is built. emit and asObservable both go through that
 * same subject.
 */
public class SubjectWrapper {

    private io.reactivex.subjects.PublishSubject<Object> subject = io.reactivex.subjects.PublishSubject.create();

    public void emit(Object event) {
        subject.onNext(event);
    }

    public io.reactivex.Observable<Object> asObservable() {
        return subject.hide();
    }
}
