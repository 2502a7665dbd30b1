package com.synoria.baiduspeech.core.recog.listener;

public class StatusRecogListener {
}
