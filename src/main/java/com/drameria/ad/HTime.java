/*
 * Parses a window's start and end hours from text, trimming spaces first, so " 6 " gives 6; a
 * non-number throws NumberFormatException.
 */
package com.drameria.ad;

/**
 * The start and end hour of one window of the ad config, the key of its provider list.
 */
public class HTime {

    public int startHour;
    public int endHour;

    public HTime(String start, String end) {
        startHour = Integer.parseInt(start.trim());
        endHour = Integer.parseInt(end.trim());
    }
}
