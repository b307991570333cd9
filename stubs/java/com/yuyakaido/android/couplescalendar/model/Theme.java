/*
 * Stand-in for the couples calendar library, which no registry serves: its colour theme.
 */
package com.yuyakaido.android.couplescalendar.model;

import com.yuyakaido.android.couplescalendar.R;

public enum Theme {
    LIGHT_BLUE(R.color.cc_event_light_blue_theme);

    private final int eventColorId;

    Theme(int eventColorId) {
        this.eventColorId = eventColorId;
    }

    public int getEventColorId() {
        return eventColorId;
    }
}
