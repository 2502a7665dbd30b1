package com.synoria.chat.tablebean;

public class ContactBean implements java.io.Serializable {
}
