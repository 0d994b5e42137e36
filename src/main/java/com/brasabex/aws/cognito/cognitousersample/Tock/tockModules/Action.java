/*
 * Holds one action as seven values that are set once in the constructor and read back through
 * getters. The event is the only value that can be replaced afterwards, through setEvent.
 */
package com.brasabex.aws.cognito.cognitousersample.Tock.tockModules;

public class Action {

    /**
     * These fields are package-private, so classes in this package, such as the subclass
     * ActionLight, can read or write them without going through the getters.
     */
    String action_id;
    String device_id;
    String object_id;
    int delay;
    String event;
    String label;
    String type;


    public Action(String action_id, String device_id, String object_id, int delay, String event, String label, String type) {
        this.action_id = action_id;
        this.device_id = device_id;
        this.object_id = object_id;
        this.delay = delay;
        this.event = event;
        this.label = label;
        this.type = type;
    }

    public void setEvent(String event) {
        this.event = event;
    }
    public String getLabel() {
        return label;
    }


    public String getAction_id() {
        return action_id;
    }

    public int getDelay() {
        return delay;
    }

    public String getDevice_id() {
        return device_id;
    }

    public String getEvent() {
        return event;
    }

    public String getObject_id() {
        return object_id;
    }

    public String getType() {
        return type;
    }
}
