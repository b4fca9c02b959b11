/*
 * Wraps a PublishSubject so events go only to observers subscribed at the moment emit is called.
 */
package io.lanrilix.instant.event;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class SubjectWrapper {

    private PublishSubject<Object> subject = PublishSubject.create();

    public void emit(Object event) {
        subject.onNext(event);
    }

    public Observable<Object> asObservable() {
        // hide() stops callers from casting the result back to the subject and emitting through
        // it.
        return subject.hide();
    }
}
