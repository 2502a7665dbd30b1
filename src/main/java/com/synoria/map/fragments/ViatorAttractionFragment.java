package com.synoria.map.fragments;

/**
 * The bookable-attractions tab of the attraction screen (AttractionFragmentActivity): the
 * attractions around the chosen place, listed, reset and shown on the map as the visit tab does.
 */
public class ViatorAttractionFragment extends VisitFragment {
}
