/*
 * Holds a status and a series id as public strings that are null until set.
 */
package com.ixnedex.folo.utils;

public class TvCard {

    public String status;
    public String seriesId;
}
