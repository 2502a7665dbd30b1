package com.synoria.baiduspeech.core.wakeup;

public interface IWakeupListener {
}
