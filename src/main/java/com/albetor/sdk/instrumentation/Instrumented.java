package com.albetor.sdk.instrumentation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class whose HTTP connections and WebViews are routed through the SDK's instrumentation
 * (HttpInstrumentation, WebviewInstrumentation, OkHttp3Instrumentation).
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface Instrumented {
}
