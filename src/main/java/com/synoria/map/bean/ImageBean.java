package com.synoria.map.bean;

import java.io.Serializable;

/**
 * A picture of the image grid.
 */
public class ImageBean implements Serializable {


}
