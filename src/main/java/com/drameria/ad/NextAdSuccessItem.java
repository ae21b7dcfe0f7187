/*
 * Carries one request time string in a public mutable field, stored as given with no check.
 */
package com.drameria.ad;

/**
 * Sent when an ad view reports success: the request time that the view was tagged with.
 */
public class NextAdSuccessItem {

    public String requestTime;

    public NextAdSuccessItem(String requestTime) {
        this.requestTime = requestTime;
    }
}
