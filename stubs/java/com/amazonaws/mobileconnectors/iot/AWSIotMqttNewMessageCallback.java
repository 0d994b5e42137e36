/*
 * STAND-IN for the AWS IoT SDK's message callback (the IoT service is not rebuilt here).
 */
package com.amazonaws.mobileconnectors.iot;

public interface AWSIotMqttNewMessageCallback {

    void onMessageArrived(String topic, byte[] data);
}
