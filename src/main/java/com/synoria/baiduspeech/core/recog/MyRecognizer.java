package com.synoria.baiduspeech.core.recog;

public class MyRecognizer {
}
