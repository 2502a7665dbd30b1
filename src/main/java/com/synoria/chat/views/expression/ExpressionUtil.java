package com.synoria.chat.views.expression;

public class ExpressionUtil {
}
