package com.synoria.chat.utils;

public class LinkMovementClickMethod extends android.text.method.LinkMovementMethod {
}
