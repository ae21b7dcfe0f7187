/*
 * Pairs a provider name with an integer weight parsed from text and a priority that is passed
 * through unchanged.
 */
package com.drameria.ad;

/**
 * One provider of an hour window: its name and its weight in the 1..100 draw of getRation.
 */
public class Ration {

    public String name;
    public int weight;
    public int priority;

    /**
     * A weight that is not a number throws, so the config parser drops the whole entry.
     */
    public Ration(String name, String weight, int priority) {
        this.name = name;
        // Spaces are trimmed, so " 40 " gives 40; no range check is made here.
        this.weight = Integer.parseInt(weight.trim());
        this.priority = priority;
    }
}
