package com.synoria.map.bean;

import java.io.Serializable;

public class PoiInfoBean implements Serializable {


}
