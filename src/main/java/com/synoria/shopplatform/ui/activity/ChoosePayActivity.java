package com.synoria.shopplatform.ui.activity;
// SKELETON
public class ChoosePayActivity {
}
