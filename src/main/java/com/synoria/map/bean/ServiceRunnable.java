package com.synoria.map.bean;

public class ServiceRunnable {
}
