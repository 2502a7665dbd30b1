package com.synoria.map.image;

public class CircleImage {
}
