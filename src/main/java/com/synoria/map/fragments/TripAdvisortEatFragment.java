package com.synoria.map.fragments;

/**
 * The "top restaurants" tab of the eat screen (EatFragmentActivity): the restaurants around the
 * chosen place, listed, reset and shown on the map as the restaurant tab does.
 */
public class TripAdvisortEatFragment extends RestaurantFragment {
}
