/*
 * STAND-IN for the AWS IoT SDK's connection status callback (the IoT service is not rebuilt here).
 */
package com.amazonaws.mobileconnectors.iot;

public interface AWSIotMqttClientStatusCallback {

    enum AWSIotMqttClientStatus { Connecting, Connected, ConnectionLost }

    void onStatusChanged(AWSIotMqttClientStatus status, Throwable throwable);
}
