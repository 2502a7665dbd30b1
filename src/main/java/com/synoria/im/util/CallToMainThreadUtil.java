package com.synoria.im.util;

public class CallToMainThreadUtil {
}
