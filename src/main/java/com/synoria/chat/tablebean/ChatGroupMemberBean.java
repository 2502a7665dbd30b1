package com.synoria.chat.tablebean;

public class ChatGroupMemberBean implements java.io.Serializable {
}
