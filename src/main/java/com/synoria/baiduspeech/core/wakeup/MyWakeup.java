package com.synoria.baiduspeech.core.wakeup;

public class MyWakeup {
}
