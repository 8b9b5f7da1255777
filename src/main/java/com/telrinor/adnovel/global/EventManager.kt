/*
 * Holds three process-wide PublishSubjects, one per event type; subscribers receive only events
 * emitted after they subscribe.
 */
package com.telrinor.adnovel.global

import io.reactivex.subjects.PublishSubject

object EventManager {

    val userActionPublishSubject = PublishSubject.create<UserAction>()

    val bookActionPublishSubject = PublishSubject.create<BookAction>()

    val eventActionPublishSubject = PublishSubject.create<EventAction>()

}
