package com.cyverel.cpe;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Reads the advertising id from Google Play services off the main thread and reports it to
 * CyverelCPE.setAAID, "-1" when it can't be read.
 */
class AdvertisingIdAdapter
{
	static boolean isAdvertisingIdAvailable()
	{
		return ly.count.android.sdk.AdvertisingIdAdapter.isAdvertisingIdAvailable();
	}

	static void tryGetAAID(final Context context, final CyverelCPE cpe)
	{
		// getAdvertisingIdInfo blocks, so it runs on its own thread, and setAAID is called off the
		// main thread.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				String id;
				try
				{
					id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
				}
				catch (Exception e)
				{
					// Any failure is still reported, as "-1".
					id = "-1";
				}
				cpe.setAAID(id);
			}
		}).start();
	}
}
