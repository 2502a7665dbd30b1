package com.synoria.chat.tablebean;

public class ChatMsgBean implements java.io.Serializable {
}
