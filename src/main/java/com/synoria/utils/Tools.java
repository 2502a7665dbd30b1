package com.synoria.utils;

public class Tools {
}
