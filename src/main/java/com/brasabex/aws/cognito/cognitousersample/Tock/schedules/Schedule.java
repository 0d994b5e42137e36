/*
 * A plain data holder for one schedule: an id, a name, a state, a time and a type as strings, and
 * its actions as a JSON array. The constructor fills every field, and each field has a getter and
 * a setter.
 */
package com.brasabex.aws.cognito.cognitousersample.Tock.schedules;

import org.json.JSONArray;

public class Schedule {

    /**
     * These fields are package-private, so classes in this package can read them directly without
     * the getters. SchedulesScreen reads schedule_id, schedule_state and schedule_type this way.
     */
    String schedule_name, schedule_id, schedule_state, schedule_time, schedule_type;
    /**
     * The constructor and the setter store the array reference as given. Changes to that array
     * after the call show through this object.
     */
    JSONArray schedule_action;

    public Schedule(JSONArray schedule_action, String schedule_id, String schedule_name, String schedule_state, String schedule_time, String schedule_type) {
       this.schedule_action = schedule_action;
       this.schedule_id = schedule_id;
       this.schedule_name = schedule_name;
       this.schedule_state = schedule_state;
       this.schedule_time = schedule_time;
       this.schedule_type = schedule_type;
    }

    /**
     * Returns the same field as getSchedule_name.
     */
    public String getName() {
        return this.schedule_name;
    }

    public String getSchedule_time() {
        return this.schedule_time;
    }

    public String getSchedule_id() {
        return this.schedule_id;
    }

    public String getSchedule_type() { return this.schedule_type;  }

    public String getSchedule_name() {
        return this.schedule_name;
    }

    public JSONArray getSchedule_action() { return this.schedule_action;  }

    public String getSchedule_state() { return this.schedule_state;  }

    public void setSchedule_state(String schedule_state) { this.schedule_state = schedule_state;  }

    public void setSchedule_action(JSONArray schedule_action) { this.schedule_action = schedule_action;  }

    public void setSchedule_id(String schedule_id) {
        this.schedule_id = schedule_id;
    }

    public void setSchedule_name(String schedule_name) {
        this.schedule_name = schedule_name;
    }

    public void setSchedule_time(String schedule_time) {
        this.schedule_time = schedule_time;
    }

    public void setSchedule_type(String schedule_type) {
        this.schedule_type = schedule_type;
    }

}
