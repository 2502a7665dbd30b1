package com.synoria.taxi.ecabbean;
// SKELETON
public class ECabOrderBean {
}
