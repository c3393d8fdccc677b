package com.pelmeria.zenneria.Acitivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Date;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Date beijing = new Date(System.currentTimeMillis());
		Long tick=beijing.getTime();
		// A tick of zero or less means the service has not ticked yet, so nothing is logged.
		Long oldtick=PrinterService.Tick;
		// Log when the printer service has not ticked for more than two minutes
		if(oldtick>0&&(tick-oldtick>120000))
		{
			Log.i("BootReceiver",oldtick+"::"+tick);
		}	
	}
	}
