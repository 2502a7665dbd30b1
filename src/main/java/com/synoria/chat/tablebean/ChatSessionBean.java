package com.synoria.chat.tablebean;

public class ChatSessionBean implements java.io.Serializable {
}
