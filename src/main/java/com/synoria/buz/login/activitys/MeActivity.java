package com.synoria.buz.login.activitys;
// SKELETON
public class MeActivity {
}
