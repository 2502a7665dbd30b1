package com.dravifen.utils;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.LineBasedFrameDecoder;
import io.netty.handler.codec.string.LineEncoder;
import io.netty.handler.codec.string.LineSeparator;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.util.CharsetUtil;

/**
 * Pipeline of the customer-service socket. Every frame is one line of UTF-8 text: a JSON message,
 * or the heartbeat "p" / "q". The client writes bare strings (CustomerClient.sendMsg,
 * SocketReadClientHandler's "q"), so the encoder ends each one with a line break, and incoming
 * lines are cut at line breaks and handed to SocketReadClientHandler as strings.
 */
public class ChatClientInitializer extends ChannelInitializer<SocketChannel> {

    /**
     * Longest line accepted; a history reply holds a whole page of messages.
     */
    private static final int MAX_FRAME_LENGTH = 1024 * 1024;

    /**
     * SocketReadClientHandler is sharable and keeps no per-channel state, so every connection
     * uses this one instance.
     */
    private static final SocketReadClientHandler READ_HANDLER = new SocketReadClientHandler();

    @Override
    protected void initChannel(SocketChannel ch) throws Exception {
        ChannelPipeline pipeline = ch.pipeline();
        pipeline.addLast("framer", new LineBasedFrameDecoder(MAX_FRAME_LENGTH));
        pipeline.addLast("decoder", new StringDecoder(CharsetUtil.UTF_8));
        pipeline.addLast("encoder", new LineEncoder(LineSeparator.UNIX, CharsetUtil.UTF_8));
        pipeline.addLast("handler", READ_HANDLER);
    }
}
