package com.synoria.shopplatform.base.dialog;
// SKELETON
public class ProgressDialog {
}
