/*
 * Kinds of app-wide events sent through EventManager's eventActionPublishSubject.
 */
package com.telrinor.adnovel.global

enum class EventAction {
    PayVipComplete,
}
