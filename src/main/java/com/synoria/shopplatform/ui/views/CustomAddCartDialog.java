package com.synoria.shopplatform.ui.views;
// SKELETON
public class CustomAddCartDialog {
}
