/*
 * Settings payload holding an accessibility value, a list of notification entries and a list of
 * TvCard series.
 */
package com.ixnedex.folo.apiRequestData;

import com.ixnedex.folo.utils.TvCard;

import java.util.ArrayList;

public class SetUserSettingsRequestData {
    public String accessibility;
    public ArrayList<NotificationRequest> notification;
    public  ArrayList<TvCard> series;
}
