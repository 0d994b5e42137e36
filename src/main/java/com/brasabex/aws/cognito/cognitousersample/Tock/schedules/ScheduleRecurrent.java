/*
 * Adds a week array to a schedule. SchedulesScreen builds one of these for each schedule it
 * creates.
 */
package com.brasabex.aws.cognito.cognitousersample.Tock.schedules;

import org.json.JSONArray;

public class ScheduleRecurrent extends Schedule {

    /**
     * Held by reference, the same way as schedule_action in Schedule.
     */
    JSONArray schedule_week;

    public ScheduleRecurrent(JSONArray schedule_action, String schedule_id, String schedule_name, String schedule_state, String schedule_time, String schedule_type, JSONArray schedule_week) {
        super(schedule_action, schedule_id, schedule_name, schedule_state, schedule_time, schedule_type);
        this.schedule_week = schedule_week;
    }

    public JSONArray getSchedule_week() {
        return this.schedule_week;
    }

    public void setSchedule_week(JSONArray schedule_week) { this.schedule_week = schedule_week;  }

}
