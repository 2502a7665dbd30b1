package com.synoria.chat.fragments;

public class ChatFragment extends android.support.v4.app.Fragment {
}
