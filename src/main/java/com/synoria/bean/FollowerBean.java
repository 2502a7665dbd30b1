package com.synoria.bean;

public class FollowerBean {
}
