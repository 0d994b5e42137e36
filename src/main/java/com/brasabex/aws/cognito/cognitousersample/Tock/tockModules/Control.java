/*
 * Describes an item that adds three strings, brand, device and subdevice, to the five values held
 * by ItemObject. The three added strings are set only in the constructor and have no setters.
 */
package com.brasabex.aws.cognito.cognitousersample.Tock.tockModules;

public class Control extends ItemObject {
    String brand;
    String device;
    String subdevice;


    public Control(int drawableId, String label, String object_id, String device_id, String type, String brand, String device, String subdevice) {
        super(drawableId, label, object_id, device_id, type);
        this.brand = brand;
        this.device = device;
        this.subdevice = subdevice;
    }

    public String getBrand() {
        return brand;
    }

    public String getDevice() {
        return device;
    }

    public String getSubdevice() {
        return subdevice;
    }
}
