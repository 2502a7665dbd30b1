/*
 * Timer task whose every run calls getChannel on the CustomerClient singleton.
 */
package com.dravifen.utils;

import com.dravifen.CustomerClient;

import java.util.TimerTask;

public class Reconnection  extends TimerTask{

	public Reconnection(int PORT,String HOST,String TITLE){
	}
	@Override
	public void run() {
		CustomerClient.getInstance().getChannel();
	}
}
