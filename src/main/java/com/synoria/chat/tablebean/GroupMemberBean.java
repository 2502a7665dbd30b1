package com.synoria.chat.tablebean;

public class GroupMemberBean implements java.io.Serializable {
}
