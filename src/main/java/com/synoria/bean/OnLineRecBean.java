package com.synoria.bean;

public class OnLineRecBean {
}
