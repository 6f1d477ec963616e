/*
 * Decides whether the HTTP client retries a failed request, based on the attempt count and two
 * sets of exception classes. Before each retry it approves, it sleeps for the configured interval
 * on the calling thread. The class sets are static, so they are shared by every handler.
 */
package com.loopj.android.http;

import android.os.SystemClock;

import cz.msebera.android.httpclient.NoHttpResponseException;
import cz.msebera.android.httpclient.client.HttpRequestRetryHandler;
import cz.msebera.android.httpclient.protocol.HttpContext;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Iterator;

import javax.net.ssl.SSLException;

class RetryHandler implements HttpRequestRetryHandler {
    /**
     * These sets are static, so addRetriableException changes the decision for every RetryHandler
     * instance.
     */
    private static final HashSet<Class<?>> retriableExceptions = new HashSet();
    private static final HashSet<Class<?>> nonRetriableExceptions = new HashSet();
    private final int maxRetries;
    private final int retryIntervalMillis;

    public RetryHandler(int maxRetries, int retryIntervalMillis) {
        this.maxRetries = maxRetries;
        this.retryIntervalMillis = retryIntervalMillis;
    }

    static {
        retriableExceptions.add(NoHttpResponseException.class);
        retriableExceptions.add(UnknownHostException.class);
        retriableExceptions.add(SocketException.class);
        nonRetriableExceptions.add(InterruptedIOException.class);
        nonRetriableExceptions.add(SSLException.class);
    }

    static void addRetriableException(Class<?> cls) {
        retriableExceptions.add(cls);
    }

    @Override
    public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
        Boolean attribute = (Boolean) context.getAttribute("http.request_sent");
        boolean retry = true;
        // whether the request was already sent does not change the decision
        if (attribute != null && attribute) {
        }
        if (executionCount > this.maxRetries
                || !isInstanceOfAny(retriableExceptions, exception) && isInstanceOfAny(nonRetriableExceptions, exception)) {
            retry = false;
        }
        if (retry && ((cz.msebera.android.httpclient.client.methods.HttpUriRequest) context.getAttribute("http.request")) == null) {
            return false;
        }
        if (retry) {
            SystemClock.sleep((long) this.retryIntervalMillis);
        } else {
            exception.printStackTrace();
        }
        return retry;
    }

    /**
     * Uses isInstance, so subclasses of a listed class also match.
     */
    protected boolean isInstanceOfAny(HashSet<Class<?>> hashSet, Throwable th) {
        Iterator it = hashSet.iterator();
        while (it.hasNext()) {
            if (((Class) it.next()).isInstance(th)) {
                return true;
            }
        }
        return false;
    }
}
