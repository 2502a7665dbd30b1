package com.synoria.taxi.activitys;
// SKELETON
public class TaxiNavigationActivity {
}
