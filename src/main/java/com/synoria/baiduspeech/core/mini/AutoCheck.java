package com.synoria.baiduspeech.core.mini;

public class AutoCheck {
}
