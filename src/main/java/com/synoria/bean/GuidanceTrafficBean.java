package com.synoria.bean;

import java.io.Serializable;

/**
 * Traffic on the route ahead, as the engine gives it in the guidance information.
 */
public class GuidanceTrafficBean implements Serializable {
}
