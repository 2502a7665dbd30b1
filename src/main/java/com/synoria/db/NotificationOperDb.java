package com.synoria.db;

public class NotificationOperDb {
}
