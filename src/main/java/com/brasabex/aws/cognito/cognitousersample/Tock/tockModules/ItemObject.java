/*
 * Base item holding an int drawable id, a label, an object id, a device id and a type, all private
 * and set in the constructor. Its subclasses Control and Light reach these values only through the
 * getters. The drawable id is the only value that can be changed later, through setDrawableId.
 */
package com.brasabex.aws.cognito.cognitousersample.Tock.tockModules;

public class ItemObject {

    private int drawableId;
    private String label;
    private String object_id;
    private String device_id;
    private String type;

    public ItemObject(int drawableId, String label, String object_id, String device_id, String type) {
        this.drawableId = drawableId;
        this.label = label;
        this.object_id = object_id;
        this.device_id = device_id;
        this.type = type;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }

    public String getLabel() {
        return label;
    }

    public String getDevice_id() {
        return device_id;
    }

    public String getObject_id() {
        return object_id;
    }

    public String getType() {
        return type;
    }

}
