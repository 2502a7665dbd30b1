package com.synoria.map.bean;

import java.io.Serializable;

public class CommentBean implements Serializable {


}
