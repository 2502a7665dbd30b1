package com.synoria.taxi.bean;
// SKELETON
public class GetPOIPhotosBean {
}
