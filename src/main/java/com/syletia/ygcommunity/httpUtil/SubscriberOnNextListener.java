package com.syletia.ygcommunity.httpUtil;

/** Receives a call's result; a Java interface so Kotlin callers may take T as nullable or not. */
public interface SubscriberOnNextListener<T> {
    void onNext(T t);
}
