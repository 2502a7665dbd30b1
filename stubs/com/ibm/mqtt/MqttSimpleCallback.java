// Stand-in for the IBM IA92 MQTT client's MqttSimpleCallback: told of a lost connection and of each arrived message.
package com.ibm.mqtt;

public interface MqttSimpleCallback {
    void connectionLost() throws Exception;

    void publishArrived(String topicName, byte[] payload, int qos, boolean retained) throws Exception;
}
