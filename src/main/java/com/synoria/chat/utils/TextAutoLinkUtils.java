package com.synoria.chat.utils;

public class TextAutoLinkUtils {
}
