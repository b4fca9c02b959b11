/*
 * Holds a private ReplaySubject that replays all of its emitted items to later subscribers.
 */
package io.lanrilix.instant.event;

import io.reactivex.subjects.ReplaySubject;

public class ReplayHolder {
    private ReplaySubject<Object> subject = ReplaySubject.create();
}
