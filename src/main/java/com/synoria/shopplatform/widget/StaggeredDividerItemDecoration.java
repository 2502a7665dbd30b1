package com.synoria.shopplatform.widget;
// SKELETON
public class StaggeredDividerItemDecoration {
}
