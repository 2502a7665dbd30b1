/*
 * Contract for an object that supplies an array of Netty ChannelHandlers.
 */
package com.dravifen.utils;

import io.netty.channel.ChannelHandler;

/**
 * Holder for ChannelHandlers
 *
 */
public interface ChannelHandlerHolder {

    public ChannelHandler[] handlers();
}
