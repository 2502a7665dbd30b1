// Stand-in for the IBM IA92 MQTT client's MqttClient, over the Eclipse Paho client (org.eclipse.paho.client.mqttv3).
package com.ibm.mqtt;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClientPersistence;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MqttClient implements IMqttClient {
    private final String mServerUri;
    private final MqttClientPersistence mPersistence;
    private org.eclipse.paho.client.mqttv3.MqttClient mClient;
    private volatile MqttSimpleCallback mHandler;

    private MqttClient(String serverUri, MqttClientPersistence persistence) {
        mServerUri = serverUri;
        mPersistence = persistence != null ? persistence : new MemoryPersistence();
    }

    /** connSpec is "tcp://host@port" (IA92 form; "tcp://host:port" is taken too); persistence null keeps state in memory. */
    public static IMqttClient createMqttClient(String connSpec, MqttClientPersistence persistence) throws MqttException {
        if (connSpec == null || !connSpec.startsWith("tcp://")) throw new MqttException("bad connection spec: " + connSpec);
        String hostPort = connSpec.substring("tcp://".length());
        int at = hostPort.lastIndexOf('@');
        if (at >= 0) hostPort = hostPort.substring(0, at) + ":" + hostPort.substring(at + 1);
        return new MqttClient("tcp://" + hostPort, persistence);
    }

    @Override
    public synchronized void connect(String clientId, boolean cleanStart, short keepAlive) throws MqttException {
        try {
            if (mClient == null || !clientId.equals(mClient.getClientId())) {
                if (mClient != null) mClient.close();
                mClient = new org.eclipse.paho.client.mqttv3.MqttClient(mServerUri, clientId, mPersistence);
                mClient.setCallback(mCallback);
            }
            MqttConnectOptions options = new MqttConnectOptions();
            options.setCleanSession(cleanStart);
            options.setKeepAliveInterval(keepAlive);
            options.setAutomaticReconnect(false);
            mClient.connect(options);
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw new MqttException(e);
        }
    }

    @Override
    public void registerSimpleHandler(MqttSimpleCallback handler) {
        mHandler = handler;
    }

    @Override
    public synchronized void subscribe(String[] topics, int[] qos) throws MqttException {
        try {
            client().subscribe(topics, qos);
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw new MqttException(e);
        }
    }

    @Override
    public synchronized void publish(String topic, byte[] payload, int qos, boolean retained) throws MqttException {
        try {
            client().publish(topic, payload, qos, retained);
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw new MqttException(e);
        }
    }

    @Override
    public synchronized boolean isConnected() {
        return mClient != null && mClient.isConnected();
    }

    @Override
    public synchronized void disconnect() throws MqttException {
        try {
            if (mClient != null && mClient.isConnected()) mClient.disconnect();
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw new MqttException(e);
        }
    }

    /** Drops the connection at once and frees the client. */
    @Override
    public synchronized void terminate() {
        if (mClient == null) return;
        try {
            if (mClient.isConnected()) mClient.disconnectForcibly(0, 0);
            mClient.close();
        } catch (org.eclipse.paho.client.mqttv3.MqttException ignored) {
        }
        mClient = null;
    }

    private org.eclipse.paho.client.mqttv3.MqttClient client() throws MqttException {
        if (mClient == null) throw new MqttException("not connected");
        return mClient;
    }

    private final MqttCallback mCallback = new MqttCallback() {
        @Override
        public void connectionLost(Throwable cause) {
            MqttSimpleCallback h = mHandler;
            if (h == null) return;
            try {
                h.connectionLost();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void messageArrived(String topic, MqttMessage message) throws Exception {
            MqttSimpleCallback h = mHandler;
            if (h != null) h.publishArrived(topic, message.getPayload(), message.getQos(), message.isRetained());
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
        }
    };
}
