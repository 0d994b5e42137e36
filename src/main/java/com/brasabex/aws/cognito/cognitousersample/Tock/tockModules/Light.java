/*
 * Extends ItemObject with a section number and a state string. The state can be replaced through
 * setState, while the section keeps its constructed value.
 */
package com.brasabex.aws.cognito.cognitousersample.Tock.tockModules;

public class Light extends ItemObject {

    int section;
    String state;

    /**
     * In this constructor the state argument comes before the section argument.
     */
    public Light(int drawableId, String label, String object_id, String device_id, String type, String state, int section) {
        super(drawableId, label, object_id, device_id, type);
        this.section = section;
        this.state = state;
    }


    public int getSection() {
        return section;
    }

    public String getState() {
        return state;
    }
    public void setState(String state) {
        this.state = state;
    }
}
