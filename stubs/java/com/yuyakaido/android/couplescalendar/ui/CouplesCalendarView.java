/*
 * Stand-in for the couples calendar library, which no registry serves. It shows one month as a
 * grid of days, marks the days that have events with the event's colour, and reports taps on a
 * day and moves to another month.
 */
package com.yuyakaido.android.couplescalendar.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yuyakaido.android.couplescalendar.model.CouplesCalendarEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CouplesCalendarView extends LinearLayout {
    private final Calendar month = Calendar.getInstance();
    private final LinearLayout grid;
    private List<CouplesCalendarEvent> events = new ArrayList<>();
    private OnMonthChangeListener onMonthChangeListener;
    private OnDateClickListener onDateClickListener;

    public interface OnMonthChangeListener {
        void onMonthChange(Date date);
    }

    public interface OnDateClickListener {
        void onDateClick(Date date);
    }

    public CouplesCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.set(Calendar.HOUR_OF_DAY, 0);
        month.set(Calendar.MINUTE, 0);
        month.set(Calendar.SECOND, 0);
        month.set(Calendar.MILLISECOND, 0);
        LinearLayout arrows = new LinearLayout(context);
        arrows.addView(arrow("<", -1), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        arrows.addView(arrow(">", 1), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(arrows);
        grid = new LinearLayout(context);
        grid.setOrientation(VERTICAL);
        addView(grid);
        showMonth();
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        onMonthChangeListener = listener;
    }

    public void setOnDateClickListener(OnDateClickListener listener) {
        onDateClickListener = listener;
    }

    public void setEvents(List<CouplesCalendarEvent> events) {
        this.events = new ArrayList<>(events);
        showMonth();
    }

    private Button arrow(String text, final int step) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                month.add(Calendar.MONTH, step);
                showMonth();
                if (onMonthChangeListener != null) {
                    onMonthChangeListener.onMonthChange(month.getTime());
                }
            }
        });
        return button;
    }

    private void showMonth() {
        grid.removeAllViews();
        Calendar day = (Calendar) month.clone();
        day.add(Calendar.DAY_OF_MONTH, -(day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7);
        while (day.get(Calendar.MONTH) == month.get(Calendar.MONTH) || day.before(month)) {
            LinearLayout week = new LinearLayout(getContext());
            for (int i = 0; i < 7; i++) {
                LayoutParams params = new LayoutParams(0, 96, 1);
                params.setMargins(1, 1, 1, 1);
                week.addView(cell((Calendar) day.clone()), params);
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
            grid.addView(week);
        }
    }

    private TextView cell(final Calendar day) {
        TextView cell = new TextView(getContext());
        cell.setGravity(Gravity.CENTER);
        if (day.get(Calendar.MONTH) != month.get(Calendar.MONTH)) {
            return cell;
        }
        cell.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
        // Days are white on the view's background; a day with events takes the event's colour.
        cell.setBackgroundColor(Color.WHITE);
        for (CouplesCalendarEvent event : events) {
            if (!day.getTime().after(event.getEndAt()) && sameDayOrAfter(day, event.getStartAt())) {
                cell.setBackgroundColor(event.getEventColor());
                cell.setTextColor(Color.WHITE);
            }
        }
        cell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onDateClickListener != null) {
                    onDateClickListener.onDateClick(day.getTime());
                }
            }
        });
        return cell;
    }

    private static boolean sameDayOrAfter(Calendar day, Date start) {
        Calendar end = (Calendar) day.clone();
        end.add(Calendar.DAY_OF_MONTH, 1);
        return end.getTime().after(start);
    }
}
