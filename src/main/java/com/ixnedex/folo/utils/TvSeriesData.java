/*
 * Mutable bean filled through setters. Each field is null until its setter is called, and the
 * favourite status is kept as a string, not a boolean.
 */
package com.ixnedex.folo.utils;

/**
 * One TV series of the favourite-content list, with its favourite status.
 */
public class TvSeriesData {

    private String tvSeriesId;
    private String tvSeriesName;
    private String tvSeriesStatus;
    private String tvSeriesBackground;

    public String getTvSeriesId() {
        return tvSeriesId;
    }

    public void setTvSeriesId(String tvSeriesId) {
        this.tvSeriesId = tvSeriesId;
    }

    public String getTvSeriesName() {
        return tvSeriesName;
    }

    public void setTvSeriesName(String tvSeriesName) {
        this.tvSeriesName = tvSeriesName;
    }

    public String getTvSeriesStatus() {
        return tvSeriesStatus;
    }

    public void setTvSeriesStatus(String tvSeriesStatus) {
        this.tvSeriesStatus = tvSeriesStatus;
    }

    public String getTvSeriesBackground() {
        return tvSeriesBackground;
    }

    public void setTvSeriesBackground(String tvSeriesBackground) {
        this.tvSeriesBackground = tvSeriesBackground;
    }
}
