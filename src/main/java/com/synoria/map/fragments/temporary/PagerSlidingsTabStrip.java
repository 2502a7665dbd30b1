package com.synoria.map.fragments.temporary;

public class PagerSlidingsTabStrip {
}
