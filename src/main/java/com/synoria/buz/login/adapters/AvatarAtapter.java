package com.synoria.buz.login.adapters;
// SKELETON
public class AvatarAtapter {
}
