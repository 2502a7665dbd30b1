package com.synoria.chat.utils;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;

/**
 * Events a WebRTC peer connection client reports to the call layer. They cover local SDP and ICE
 * candidates, ICE connect and disconnect, closing, statistics, errors, call start and hang-up.
 * Implementers receive each state change through these callbacks.
 */
public interface PeerConnectionEvents {
    /**
     * Callback fired once local SDP is created and set.
     */
    void onLocalDescription(final SessionDescription sdp);

    /**
     * 新的候选人到时回调
     * Callback fired once local Ice candidate is generated.
     */
    void onIceCandidate(final IceCandidate candidate);

    /**
     *   Callback fired once local Ice candidate is removed.
     */
    void onIceCandidatesRemoved(final IceCandidate[] candidates);

    /**
     * 给定peer连接建立时回调
     *  ICE候选人开始
     * Callback fired once connection is established (IceConnectionState is
     * CONNECTED).
     */
    void onIceConnected();

    /**
     * 给定peer连接到方法时失败的，不再时一个有用的连接时回调（iceconnectionstate is disconnected).
     */
    void onIceDisconnected();

    /**
     * Callback fired once the peer connection is established (PeerConnectionState is CONNECTED).
     */
    void onConnected();

    /**
     * 对方断开时回调
     *   PeerConnectionClient关闭。
     * Callback fired once connection is closed (IceConnectionState is
     * DISCONNECTED).
     */
    void onDisconnected();

    /**
     * 对等连接关闭时回调。
     */
    void onPeerConnectionClosed();

    /**
     * 数据统计收集时调用
     * Callback fired once peer connection statistics is ready.
     */
    void onPeerConnectionStatsReady(final StatsReport[] reports);

    /**
     * 连接错误时返回（包括PC和服务器里面的错误）
     * Callback fired once peer connection error happened.
     */
    void onPeerConnectionError(final String description);


    /**
     * 添加远程候选人，但peer连接尚未准备好。
     * Callback fired when there are IceCandidate added but the PeerConnection is
     * not ready.
     */
    void onRemoteIceCandidate();


    /**
     * 调用“双发起”时掉用
     * 这通知“双”的发起视频只有（如果需要在这里）
     * 启动相机，并显示本地视频。
     * Callback fired once "dual-initiated" video call started.
     * This triggers to start capture camera and show local video if needed
     * here.
     */
    void onStartCall(String callername);

    /**
     * phone onHangUp
     */
    void onHangUp();
}
