package com.weltaria.common.act.v2.itf;

/**
 * The Activity's own handling of a call (its super method), handed to the template with the call;
 * the template runs it when it wants the default behaviour.
 */
public interface NotifyCallListener<T> {
    /**
     * Gives the super method's result, or null for a void call.
     */
    T onCall();
}
