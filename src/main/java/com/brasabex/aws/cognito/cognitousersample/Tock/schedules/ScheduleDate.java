/*
 * Holds a one-off schedule: the shared schedule fields go to Schedule's constructor and only the
 * extra run date is kept here, readable through getSchedule_date.
 */
package com.brasabex.aws.cognito.cognitousersample.Tock.schedules;

import org.json.JSONArray;

/**
 * A schedule that runs once, on schedule_date ("yyyy-MM-dd"). Built for type "SCHEDULED".
 */
public class ScheduleDate extends Schedule {

    String schedule_date;

    public ScheduleDate(JSONArray schedule_action, String schedule_id, String schedule_name, String schedule_state, String schedule_time, String schedule_type, String schedule_date) {
        super(schedule_action, schedule_id, schedule_name, schedule_state, schedule_time, schedule_type);
        this.schedule_date = schedule_date;
    }

    public String getSchedule_date() {
        return this.schedule_date;
    }
}
