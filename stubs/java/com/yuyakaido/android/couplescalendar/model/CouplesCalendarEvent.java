/*
 * Stand-in for the couples calendar library, which no registry serves: an event on the calendar.
 */
package com.yuyakaido.android.couplescalendar.model;

import java.util.Date;

public interface CouplesCalendarEvent {
    Date getStartAt();

    Date getEndAt();

    int getEventColor();
}
