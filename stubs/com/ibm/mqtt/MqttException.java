// Stand-in for the IBM IA92 MQTT client's MqttException: a failed MQTT call (wraps the Eclipse Paho error).
package com.ibm.mqtt;

public class MqttException extends Exception {
    public MqttException(String message) {
        super(message);
    }

    public MqttException(Throwable cause) {
        super(cause);
    }
}
