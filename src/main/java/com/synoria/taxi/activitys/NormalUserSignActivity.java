/*
 * Only inflates the normal user sign layout; it adds no handlers or state beyond what BaseActivity
 * supplies.
 */
package com.synoria.taxi.activitys;

import android.os.Bundle;

import com.synoria.map.BaseActivity;
import com.synoria.worldlist.R;

public class NormalUserSignActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taxi_normal_user_sign);
	}
}
