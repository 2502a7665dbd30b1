package com.synoria.map;

public interface CustomWheelDialogCallbackInterface {
}
