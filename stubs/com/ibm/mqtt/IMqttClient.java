// Stand-in for the IBM IA92 MQTT client's IMqttClient: the calls the app makes on a client.
package com.ibm.mqtt;

public interface IMqttClient {
    void connect(String clientId, boolean cleanStart, short keepAlive) throws MqttException;

    void registerSimpleHandler(MqttSimpleCallback handler);

    void subscribe(String[] topics, int[] qos) throws MqttException;

    void publish(String topic, byte[] payload, int qos, boolean retained) throws MqttException;

    boolean isConnected();

    void disconnect() throws MqttException;

    void terminate();
}
