package com.synoria.im.baseutil;

public class BaseMessage {
}
