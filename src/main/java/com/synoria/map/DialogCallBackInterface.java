package com.synoria.map;

public interface DialogCallBackInterface {
}
