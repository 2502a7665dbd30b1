package com.synoria.chat.fragments;

public class ExperienceFragment extends android.support.v4.app.Fragment {
}
