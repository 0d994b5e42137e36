/*
 * Extends Action with an int section, which is passed fourth in the constructor and stored after
 * the base constructor has set the seven shared values.
 */
package com.brasabex.aws.cognito.cognitousersample.Tock.tockModules;

public class ActionLight extends Action {
    int section;
    public ActionLight(String action_id, String device_id, String object_id, int section, int delay, String event, String label, String type) {
        super(action_id, device_id, object_id, delay, event, label, type);

        this.section = section;

    }

    public int getSection() {
        return section;
    }
}
