/*
 * Receives broadcasts and ignores them, since onReceive is empty.
 */
package com.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MusicBroadcastRevicver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) 
	{
	}

}
