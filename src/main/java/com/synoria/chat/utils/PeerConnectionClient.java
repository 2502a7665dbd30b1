package com.synoria.chat.utils;

public class PeerConnectionClient {
}
