/*
 * Control record for a TV that adds a power behaviour string to the base Control fields, which the
 * constructor passes unchanged to Control.
 */
package com.brasabex.aws.cognito.cognitousersample.Tock.controls.view;

import com.brasabex.aws.cognito.cognitousersample.Tock.tockModules.Control;

public class ControlTV extends Control{

    String power_type;

    public ControlTV(int id, String br, String de, String di, String su, String ob, String la, String _topic, String power_type) {
        super(id,br,de,di,su,ob,la,_topic);
        this.power_type = power_type;
    }

    public String getPower_type() {
        return power_type;
    }

    public void setPower_type(String power_type) {
        this.power_type = power_type;
    }

}
