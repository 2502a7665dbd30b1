package com.synoria.map.bean;

import java.io.Serializable;

public class ImageBean implements Serializable {


}
