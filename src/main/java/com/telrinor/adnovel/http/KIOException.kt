/*
 * Wraps any Throwable in an Exception that keeps it as the cause.
 */
package com.telrinor.adnovel.http

class KIOException(cause: Throwable):Exception(cause) {
}
