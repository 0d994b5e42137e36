/*
 * Control record for an air conditioner that adds power and swing behaviour strings to the base
 * Control fields. The constructor passes those fields straight through to Control.
 */
package com.brasabex.aws.cognito.cognitousersample.Tock.controls.view;

import com.brasabex.aws.cognito.cognitousersample.Tock.tockModules.Control;

public class ControlAr extends Control {

    String swing_type;
    String power_type;

    /**
     * Every argument before power_type goes to Control in the same order.
     */
    public ControlAr(int id, String br, String de, String di, String su, String ob, String la, String _topic, String power_type, String swing_type) {
        super(id,br,de,di,su,ob,la,_topic);
        this.power_type = power_type;
        this.swing_type = swing_type;
    }

    public String getSwing_type() {
        return swing_type;
    }

    public String getPower_type() {
        return power_type;
    }

    public void setSwing_type(String swing_type) {
        this.swing_type = swing_type;
    }

    public void setPower_type(String power_type) {
        this.power_type = power_type;
    }
}
