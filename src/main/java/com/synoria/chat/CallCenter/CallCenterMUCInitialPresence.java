package com.synoria.chat.CallCenter;

public class CallCenterMUCInitialPresence {
}
