package com.synoria.db;

public class MultiChatOperDb {
}
