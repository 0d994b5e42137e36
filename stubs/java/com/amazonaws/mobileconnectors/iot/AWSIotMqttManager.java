/*
 * STAND-IN for the AWS IoT SDK's MQTT manager (the IoT service is not rebuilt here). It hands on
 * to Eclipse Paho, connected to a plain MQTT broker on port 1883 of the endpoint host (here
 * mosquitto on this machine, the host name resolved through the JVM's hosts file setting).
 */
package com.amazonaws.mobileconnectors.iot;

import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus;

import java.nio.charset.StandardCharsets;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class AWSIotMqttManager {

    private final String clientId;
    private final String endpoint;
    private MqttAsyncClient client;

    public AWSIotMqttManager(String clientId, String endpoint) {
        this.clientId = clientId;
        this.endpoint = endpoint;
    }

    public void connect(final AWSIotMqttClientStatusCallback statusCallback) {
        try {
            // Connects over plain TCP with no TLS or credentials, unlike the AWS IoT SDK, which
            // connects over TLS.
            client = new MqttAsyncClient("tcp://" + endpoint + ":1883", clientId, new MemoryPersistence());
            client.setCallback(new MqttCallbackExtended() {
                // An automatic reconnect is reported only as Connected here. The AWS IoT SDK
                // reports Reconnecting while it retries.
                public void connectComplete(boolean reconnect, String serverURI) {
                    statusCallback.onStatusChanged(AWSIotMqttClientStatus.Connected, null);
                }

                public void connectionLost(Throwable cause) {
                    statusCallback.onStatusChanged(AWSIotMqttClientStatus.ConnectionLost, cause);
                }

                public void messageArrived(String topic, MqttMessage message) {
                }

                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });
            MqttConnectOptions options = new MqttConnectOptions();
            options.setAutomaticReconnect(true);
            statusCallback.onStatusChanged(AWSIotMqttClientStatus.Connecting, null);
            client.connect(options);
        } catch (MqttException e) {
            statusCallback.onStatusChanged(AWSIotMqttClientStatus.ConnectionLost, e);
        }
    }

    public void subscribeToTopic(String topic, AWSIotMqttQos qos, final AWSIotMqttNewMessageCallback callback) throws MqttException {
        client.subscribe(topic, qos.ordinal(), new IMqttMessageListener() {
            public void messageArrived(String topic, MqttMessage message) {
                callback.onMessageArrived(topic, message.getPayload());
            }
        });
    }

    public void publishString(String str, String topic, AWSIotMqttQos qos) throws MqttException {
        client.publish(topic, str.getBytes(StandardCharsets.UTF_8), qos.ordinal(), false);
    }

    public void disconnect() {
        try {
            client.disconnectForcibly(0, 1000);
            client.close();
        } catch (Exception e) {
            // already closed or never connected
        }
    }
}
