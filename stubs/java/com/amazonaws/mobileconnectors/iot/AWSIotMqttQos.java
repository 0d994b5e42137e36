/*
 * STAND-IN for the AWS IoT SDK's QoS levels (the IoT service is not rebuilt here); the ordinal is
 * the MQTT QoS.
 */
package com.amazonaws.mobileconnectors.iot;

public enum AWSIotMqttQos {
    QOS0, QOS1
}
