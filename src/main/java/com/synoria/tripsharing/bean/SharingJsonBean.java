package com.synoria.tripsharing.bean;
// SKELETON
public class SharingJsonBean {
}
