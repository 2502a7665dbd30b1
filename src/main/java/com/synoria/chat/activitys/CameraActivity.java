package com.synoria.chat.activitys;

public class CameraActivity extends android.app.Activity {
}
