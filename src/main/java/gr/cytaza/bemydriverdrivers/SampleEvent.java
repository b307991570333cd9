/*
 * A plain holder for one calendar event. The couples-calendar library reads its start, end and
 * colour through the CouplesCalendarEvent getters, and the setters fill them in beforehand. Unset
 * dates stay null and the colour stays 0.
 */
package gr.cytaza.bemydriverdrivers;

import com.yuyakaido.android.couplescalendar.model.CouplesCalendarEvent;

import java.util.Date;

/**
 * One booking on the calendar: its start, end and colour.
 */
public class SampleEvent implements CouplesCalendarEvent {

    private Date startAt;
    private Date endAt;
    private int eventColor;

    @Override
    public Date getStartAt() {
        return startAt;
    }

    public void setStartAt(Date startAt) {
        this.startAt = startAt;
    }

    @Override
    public Date getEndAt() {
        return endAt;
    }

    public void setEndAt(Date endAt) {
        this.endAt = endAt;
    }

    @Override
    public int getEventColor() {
        return eventColor;
    }

    public void setEventColor(int eventColor) {
        this.eventColor = eventColor;
    }
}
