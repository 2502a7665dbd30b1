package com.synoria.jnibean;

import java.io.Serializable;

/**
 * The engine's guidance along a subway route.
 */
public class SubwayGuidanceInfo implements Serializable {
}
