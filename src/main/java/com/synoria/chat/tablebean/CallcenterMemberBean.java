package com.synoria.chat.tablebean;

public class CallcenterMemberBean implements java.io.Serializable {
}
