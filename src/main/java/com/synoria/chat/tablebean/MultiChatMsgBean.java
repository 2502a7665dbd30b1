package com.synoria.chat.tablebean;

public class MultiChatMsgBean implements java.io.Serializable {
}
