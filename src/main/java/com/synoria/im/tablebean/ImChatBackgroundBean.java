package com.synoria.im.tablebean;

public class ImChatBackgroundBean implements java.io.Serializable {
}
