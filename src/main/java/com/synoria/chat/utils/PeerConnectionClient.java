package com.synoria.chat.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.os.Build;

import com.synoria.chat.activitys.CallActivity;
import com.synoria.chat.bean.SignalingParameters;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.DataChannel;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpTransceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * The WebRTC side of a voice or video call: one peer connection with the microphone (and for
 * "msg_type_video_call" the camera), the offer or answer and the ICE candidates, which it hands
 * to the call screen through events for sending over the chat, and the remote ones the screen
 * passes in. The ringing while a call is set up is played here too. All WebRTC work runs on one
 * thread of its own; a failure is reported once through events.onPeerConnectionError.
 */
public class PeerConnectionClient {

	private static final String VIDEO_CALL = "msg_type_video_call";
	private static final int VIDEO_WIDTH = 640;
	private static final int VIDEO_HEIGHT = 480;
	private static final int VIDEO_FPS = 30;

	/** The call screen's listener; the chat's signalling reaches the screen through it too. */
	public PeerConnectionEvents events;
	/** The connection of the call; null before createPeerConnection and after close. */
	public PeerConnection peerConnection;

	private final Context appContext;
	private final EglBase eglBase;
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final ProxyVideoSink localProxySink = new ProxyVideoSink();
	private final ProxyVideoSink remoteProxySink = new ProxyVideoSink();

	private PeerConnectionFactory factory;
	private AudioSource audioSource;
	private AudioTrack localAudioTrack;
	private VideoSource videoSource;
	private VideoTrack localVideoTrack;
	private VideoTrack remoteVideoTrack;
	private CameraVideoCapturer videoCapturer;
	private SurfaceTextureHelper surfaceTextureHelper;
	private SurfaceViewRenderer localRender;
	private SurfaceViewRenderer remoteRender;
	private boolean videoCall;
	private boolean videoCapturerStopped;
	private boolean isError;
	private boolean closed;
	private boolean remoteSdpSetSuccefull;
	private List<IceCandidate> queuedRemoteCandidates = new ArrayList<IceCandidate>();
	private String currRoomNumber;

	private ToneGenerator ringBack;
	private Ringtone ringtone;

	public PeerConnectionClient(Context appContext, EglBase eglBase, PeerConnectionEvents events) {
		this.appContext = appContext;
		this.eglBase = eglBase;
		this.events = events;
	}

	public String getCurrRoomNumber() {
		return currRoomNumber;
	}

	public void setCurrRoomNumber(String currRoomNumber) {
		this.currRoomNumber = currRoomNumber;
	}

	/**
	 * Whether the remote description is in place; until it is, remote ICE candidates are kept
	 * and added once it is set.
	 */
	public void setRemoteSdpSetSuccefull(boolean remoteSdpSetSuccefull) {
		this.remoteSdpSetSuccefull = remoteSdpSetSuccefull;
	}

	public void createPeerConnectionFactory(final PeerConnectionFactory.Options options) {
		execute(new Runnable() {
			@Override
			public void run() {
				if (factory != null) {
					return;
				}
				try {
					PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(appContext)
							.createInitializationOptions());
					factory = PeerConnectionFactory.builder()
							.setOptions(options)
							.setVideoEncoderFactory(new DefaultVideoEncoderFactory(eglBase.getEglBaseContext(), true, true))
							.setVideoDecoderFactory(new DefaultVideoDecoderFactory(eglBase.getEglBaseContext()))
							.createPeerConnectionFactory();
				} catch (Throwable t) {
					reportError("Failed to create the peer connection factory: " + t.getMessage());
				}
			}
		});
	}

	/**
	 * Builds the connection of the call with the local microphone, and for a video call the
	 * camera shown in localRender; the other side's video goes to remoteRender.
	 */
	public void createPeerConnection(final SurfaceViewRenderer localRender, final SurfaceViewRenderer remoteRender,
			final String callType, final SignalingParameters params) {
		this.localRender = localRender;
		this.remoteRender = remoteRender;
		localProxySink.setTarget(localRender);
		remoteProxySink.setTarget(remoteRender);
		execute(new Runnable() {
			@Override
			public void run() {
				if (factory == null || isError || closed) {
					if (!isError) {
						reportError("The peer connection factory is not ready.");
					}
					return;
				}
				try {
					videoCall = VIDEO_CALL.equals(callType);
					List<PeerConnection.IceServer> iceServers = params.iceServers != null
							? params.iceServers : Collections.<PeerConnection.IceServer>emptyList();
					PeerConnection.RTCConfiguration config = new PeerConnection.RTCConfiguration(iceServers);
					config.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;
					config.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
					peerConnection = factory.createPeerConnection(config, new PCObserver());
					if (peerConnection == null) {
						reportError("Failed to create the peer connection.");
						return;
					}
					List<String> streamIds = Collections.singletonList("ARDAMS");
					audioSource = factory.createAudioSource(new MediaConstraints());
					localAudioTrack = factory.createAudioTrack("ARDAMSa0", audioSource);
					localAudioTrack.setEnabled(true);
					peerConnection.addTrack(localAudioTrack, streamIds);
					if (videoCall) {
						videoCapturer = createCameraCapturer();
						if (videoCapturer != null) {
							surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", eglBase.getEglBaseContext());
							videoSource = factory.createVideoSource(false);
							videoCapturer.initialize(surfaceTextureHelper, appContext, videoSource.getCapturerObserver());
							videoCapturer.startCapture(VIDEO_WIDTH, VIDEO_HEIGHT, VIDEO_FPS);
							localVideoTrack = factory.createVideoTrack("ARDAMSv0", videoSource);
							localVideoTrack.setEnabled(true);
							localVideoTrack.addSink(localProxySink);
							peerConnection.addTrack(localVideoTrack, streamIds);
						} else {
							// without a camera the call goes on with sound, receiving video
							peerConnection.addTransceiver(MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO,
									new RtpTransceiver.RtpTransceiverInit(RtpTransceiver.RtpTransceiverDirection.RECV_ONLY));
						}
					}
				} catch (Throwable t) {
					reportError("Failed to create the peer connection: " + t.getMessage());
				}
			}
		});
	}

	public void createOffer() {
		execute(new Runnable() {
			@Override
			public void run() {
				if (peerConnection != null && !isError) {
					peerConnection.createOffer(sdpObserver, offerAnswerConstraints());
				}
			}
		});
	}

	public void createAnswer() {
		execute(new Runnable() {
			@Override
			public void run() {
				if (peerConnection != null && !isError) {
					peerConnection.createAnswer(sdpObserver, offerAnswerConstraints());
				}
			}
		});
	}

	private MediaConstraints offerAnswerConstraints() {
		MediaConstraints constraints = new MediaConstraints();
		constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
		constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", Boolean.toString(videoCall)));
		return constraints;
	}

	/** The other side's offer or answer. */
	public void setRemoteDescription(final SessionDescription sdp) {
		execute(new Runnable() {
			@Override
			public void run() {
				if (peerConnection == null || isError) {
					return;
				}
				peerConnection.setRemoteDescription(new SdpObserver() {
					@Override
					public void onCreateSuccess(SessionDescription sessionDescription) {
					}

					@Override
					public void onSetSuccess() {
						execute(new Runnable() {
							@Override
							public void run() {
								remoteSdpSetSuccefull = true;
								drainCandidates();
							}
						});
					}

					@Override
					public void onCreateFailure(String error) {
						reportError("createSDP error: " + error);
					}

					@Override
					public void onSetFailure(String error) {
						reportError("setSDP error: " + error);
					}
				}, sdp);
			}
		});
	}

	/**
	 * A candidate of the other side; kept until the connection and its remote description are
	 * ready (the screen is told it is waiting through onRemoteIceCandidate).
	 */
	public void addRemoteIceCandidate(final IceCandidate candidate) {
		execute(new Runnable() {
			@Override
			public void run() {
				if (isError) {
					return;
				}
				if (peerConnection == null || !remoteSdpSetSuccefull) {
					queuedRemoteCandidates.add(candidate);
					if (events != null) {
						events.onRemoteIceCandidate();
					}
				} else {
					peerConnection.addIceCandidate(candidate);
				}
			}
		});
	}

	public void removeRemoteIceCandidates(final IceCandidate[] candidates) {
		execute(new Runnable() {
			@Override
			public void run() {
				if (isError) {
					return;
				}
				// candidates kept back are added first when possible, else dropped from the queue
				drainCandidates();
				queuedRemoteCandidates.removeAll(Arrays.asList(candidates));
				if (peerConnection == null) {
					return;
				}
				peerConnection.removeIceCandidates(candidates);
			}
		});
	}

	private void drainCandidates() {
		if (peerConnection == null || !remoteSdpSetSuccefull) {
			return;
		}
		for (IceCandidate candidate : queuedRemoteCandidates) {
			peerConnection.addIceCandidate(candidate);
		}
		queuedRemoteCandidates.clear();
	}

	public void setAudioEnabled(final boolean enable) {
		execute(new Runnable() {
			@Override
			public void run() {
				if (localAudioTrack != null) {
					localAudioTrack.setEnabled(enable);
				}
			}
		});
	}

	/** The sound of the call from the loudspeaker (true) or the earpiece. */
	public void setSpeakerEnabled(boolean on) {
		AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
		if (audioManager != null) {
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			audioManager.setSpeakerphoneOn(on);
		}
	}

	/** Starts the camera again after stopVideoSource. */
	public void startVideoSource() {
		execute(new Runnable() {
			@Override
			public void run() {
				if (videoCapturer != null && videoCapturerStopped) {
					videoCapturer.startCapture(VIDEO_WIDTH, VIDEO_HEIGHT, VIDEO_FPS);
					videoCapturerStopped = false;
				}
			}
		});
	}

	/** Stops the camera while the call screen is not shown. */
	public void stopVideoSource() {
		execute(new Runnable() {
			@Override
			public void run() {
				if (videoCapturer != null && !videoCapturerStopped) {
					try {
						videoCapturer.stopCapture();
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
					videoCapturerStopped = true;
				}
			}
		});
	}

	public void switchCamera() {
		execute(new Runnable() {
			@Override
			public void run() {
				if (videoCapturer != null && !isError) {
					videoCapturer.switchCamera(null);
				}
			}
		});
	}

	/**
	 * Swaps the two views: the own picture moves to the big view and the other side's to the
	 * small one, or back. isLocalTrackIsSelf tells where the own picture is now (true: the small
	 * view); the view showing the own picture of the front camera is mirrored.
	 */
	public void switchVideoSourceView(boolean isFrontCamera, boolean isLocalTrackIsSelf) {
		if (localRender == null || remoteRender == null) {
			return;
		}
		if (isLocalTrackIsSelf) {
			localProxySink.setTarget(remoteRender);
			remoteProxySink.setTarget(localRender);
			remoteRender.setMirror(isFrontCamera);
			localRender.setMirror(false);
		} else {
			localProxySink.setTarget(localRender);
			remoteProxySink.setTarget(remoteRender);
			localRender.setMirror(isFrontCamera);
			remoteRender.setMirror(false);
		}
	}

	/**
	 * The ringing while the call is set up: the caller hears the ring-back tone, the called side
	 * the phone's ringtone. Both repeat until stopPlayCalling.
	 */
	public void playCalling(CallActivity activity, boolean isInitiator) {
		stopPlayCalling();
		try {
			if (isInitiator) {
				ringBack = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, 80);
				ringBack.startTone(ToneGenerator.TONE_SUP_RINGTONE);
			} else {
				ringtone = RingtoneManager.getRingtone(activity,
						RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
				if (ringtone != null) {
					if (Build.VERSION.SDK_INT >= 28) {
						ringtone.setLooping(true);
					}
					ringtone.play();
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	public void stopPlayCalling() {
		if (ringBack != null) {
			ringBack.stopTone();
			ringBack.release();
			ringBack = null;
		}
		if (ringtone != null) {
			ringtone.stop();
			ringtone = null;
		}
	}

	/** Reports an error of the call once; the connection is left to close. */
	public void reportError(final String errorMessage) {
		execute(new Runnable() {
			@Override
			public void run() {
				if (!isError) {
					isError = true;
					if (events != null) {
						events.onPeerConnectionError(errorMessage);
					}
				}
			}
		});
	}

	/**
	 * Ends the call: stops the ringing, the camera and the connection and frees them, then tells
	 * events (onPeerConnectionClosed). Later calls do nothing.
	 */
	public void close() {
		stopPlayCalling();
		localProxySink.setTarget(null);
		remoteProxySink.setTarget(null);
		execute(new Runnable() {
			@Override
			public void run() {
				if (closed) {
					return;
				}
				closed = true;
				if (peerConnection != null) {
					peerConnection.dispose();
					peerConnection = null;
				}
				if (audioSource != null) {
					audioSource.dispose();
					audioSource = null;
				}
				if (videoCapturer != null) {
					try {
						videoCapturer.stopCapture();
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
					videoCapturer.dispose();
					videoCapturer = null;
				}
				if (videoSource != null) {
					videoSource.dispose();
					videoSource = null;
				}
				if (surfaceTextureHelper != null) {
					surfaceTextureHelper.dispose();
					surfaceTextureHelper = null;
				}
				if (factory != null) {
					factory.dispose();
					factory = null;
				}
				localAudioTrack = null;
				localVideoTrack = null;
				remoteVideoTrack = null;
				if (events != null) {
					events.onPeerConnectionClosed();
				}
			}
		});
		executor.shutdown();
	}

	/** Runs the work on the client's thread; after close, nothing more runs. */
	private void execute(Runnable work) {
		try {
			executor.execute(work);
		} catch (RejectedExecutionException e) {
			// closed
		}
	}

	/** The front camera, else the first one; null when there is none. */
	private CameraVideoCapturer createCameraCapturer() {
		CameraEnumerator enumerator = Camera2Enumerator.isSupported(appContext)
				? new Camera2Enumerator(appContext) : new Camera1Enumerator(true);
		String[] names = enumerator.getDeviceNames();
		for (String name : names) {
			if (enumerator.isFrontFacing(name)) {
				CameraVideoCapturer capturer = enumerator.createCapturer(name, null);
				if (capturer != null) {
					return capturer;
				}
			}
		}
		for (String name : names) {
			CameraVideoCapturer capturer = enumerator.createCapturer(name, null);
			if (capturer != null) {
				return capturer;
			}
		}
		return null;
	}

	private final SdpObserver sdpObserver = new SdpObserver() {
		@Override
		public void onCreateSuccess(final SessionDescription sdp) {
			execute(new Runnable() {
				@Override
				public void run() {
					if (peerConnection == null || isError) {
						return;
					}
					peerConnection.setLocalDescription(new SdpObserver() {
						@Override
						public void onCreateSuccess(SessionDescription sessionDescription) {
						}

						@Override
						public void onSetSuccess() {
							if (events != null) {
								events.onLocalDescription(sdp);
							}
						}

						@Override
						public void onCreateFailure(String error) {
							reportError("createSDP error: " + error);
						}

						@Override
						public void onSetFailure(String error) {
							reportError("setSDP error: " + error);
						}
					}, sdp);
				}
			});
		}

		@Override
		public void onSetSuccess() {
		}

		@Override
		public void onCreateFailure(String error) {
			reportError("createSDP error: " + error);
		}

		@Override
		public void onSetFailure(String error) {
			reportError("setSDP error: " + error);
		}
	};

	/** Tells the call screen what the connection does. */
	private class PCObserver implements PeerConnection.Observer {

		@Override
		public void onIceCandidate(IceCandidate candidate) {
			if (events != null) {
				events.onIceCandidate(candidate);
			}
		}

		@Override
		public void onIceCandidatesRemoved(IceCandidate[] candidates) {
			if (events != null) {
				events.onIceCandidatesRemoved(candidates);
			}
		}

		@Override
		public void onIceConnectionChange(PeerConnection.IceConnectionState state) {
			if (events == null) {
				return;
			}
			if (state == PeerConnection.IceConnectionState.CONNECTED) {
				events.onIceConnected();
			} else if (state == PeerConnection.IceConnectionState.DISCONNECTED) {
				events.onIceDisconnected();
			} else if (state == PeerConnection.IceConnectionState.FAILED) {
				reportError("ICE connection failed.");
			}
		}

		@Override
		public void onConnectionChange(PeerConnection.PeerConnectionState state) {
			if (events == null) {
				return;
			}
			if (state == PeerConnection.PeerConnectionState.CONNECTED) {
				events.onConnected();
			} else if (state == PeerConnection.PeerConnectionState.DISCONNECTED) {
				events.onDisconnected();
			} else if (state == PeerConnection.PeerConnectionState.FAILED) {
				reportError("DTLS connection failed.");
			}
		}

		@Override
		public void onTrack(RtpTransceiver transceiver) {
			MediaStreamTrack track = transceiver.getReceiver().track();
			if (track instanceof VideoTrack) {
				remoteVideoTrack = (VideoTrack) track;
				remoteVideoTrack.setEnabled(true);
				remoteVideoTrack.addSink(remoteProxySink);
			}
		}

		@Override
		public void onSignalingChange(PeerConnection.SignalingState state) {
		}

		@Override
		public void onIceConnectionReceivingChange(boolean receiving) {
		}

		@Override
		public void onIceGatheringChange(PeerConnection.IceGatheringState state) {
		}

		@Override
		public void onAddStream(MediaStream stream) {
		}

		@Override
		public void onRemoveStream(MediaStream stream) {
		}

		@Override
		public void onDataChannel(DataChannel dataChannel) {
		}

		@Override
		public void onRenegotiationNeeded() {
		}
	}

	/** Passes video frames on to a view that can be changed while the call runs. */
	private static class ProxyVideoSink implements VideoSink {
		private VideoSink target;

		synchronized void setTarget(VideoSink target) {
			this.target = target;
		}

		@Override
		public synchronized void onFrame(VideoFrame frame) {
			if (target != null) {
				target.onFrame(frame);
			}
		}
	}
}
