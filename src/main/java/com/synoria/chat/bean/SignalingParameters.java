package com.synoria.chat.bean;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

import java.util.List;

/**
 * What a call needs to set up its peer connection: the STUN/TURN servers, whether this side
 * calls (and so makes the offer), the room (clientId: the call's room number), the signalling
 * addresses (unused by the app's own signalling, which goes over the chat), the offer received
 * from the caller and ICE candidates already received.
 */
public class SignalingParameters {

	public final List<PeerConnection.IceServer> iceServers;
	public final boolean initiator;
	public final String clientId;
	public final String wssUrl;
	public final String wssPostUrl;
	public final SessionDescription offerSdp;
	public final List<IceCandidate> iceCandidates;

	public SignalingParameters(List<PeerConnection.IceServer> iceServers, boolean initiator, String clientId,
			String wssUrl, String wssPostUrl, SessionDescription offerSdp, List<IceCandidate> iceCandidates) {
		this.iceServers = iceServers;
		this.initiator = initiator;
		this.clientId = clientId;
		this.wssUrl = wssUrl;
		this.wssPostUrl = wssPostUrl;
		this.offerSdp = offerSdp;
		this.iceCandidates = iceCandidates;
	}
}
