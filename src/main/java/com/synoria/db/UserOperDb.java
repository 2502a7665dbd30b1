package com.synoria.db;

public class UserOperDb {
}
