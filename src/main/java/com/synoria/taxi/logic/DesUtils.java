package com.synoria.taxi.logic;
// SKELETON
public class DesUtils {
}
