package com.synoria.chat.bean;

public class SignalingParameters {
}
