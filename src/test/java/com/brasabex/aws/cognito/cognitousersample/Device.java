/*
 * Connects its own Paho client to the app's broker, subscribes to the given topics at QoS 1 and
 * queues every message that arrives. A test reads what the app published with next and answers as
 * the device with report.
 */
package com.brasabex.aws.cognito.cognitousersample;

import static org.junit.Assert.assertNotNull;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/** Plays a light or an IR blaster at the far end of MQTT, on the broker the app uses. */
public class Device implements AutoCloseable {

    private final MqttClient client;
    private final BlockingQueue<String[]> received = new LinkedBlockingQueue<>();

    public Device(String... topics) throws MqttException {
        // A random client id keeps several Device instances, and the app, from sharing one
        // session.
        client = new MqttClient("tcp://iot.example:1883", "device-" + UUID.randomUUID(), new MemoryPersistence());
        client.connect();
        for (String topic : topics) {
            client.subscribe(topic, 1, (t, message) ->
                    received.add(new String[]{t, new String(message.getPayload(), StandardCharsets.UTF_8)}));
        }
    }

    /** The next message the app sent: {topic, payload}. */
    public String[] next() throws InterruptedException {
        // Waits up to ten seconds; messages come back in the order they arrived.
        String[] message = received.poll(10, TimeUnit.SECONDS);
        assertNotNull("no message from the app", message);
        return message;
    }

    public void report(String topic, String payload) throws MqttException {
        // QoS 1 and not retained, so only clients already subscribed receive the report.
        client.publish(topic, payload.getBytes(StandardCharsets.UTF_8), 1, false);
    }

    @Override
    public void close() throws MqttException {
        client.disconnect();
        client.close();
    }
}
