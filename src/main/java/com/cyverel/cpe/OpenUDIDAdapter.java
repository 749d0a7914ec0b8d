package com.cyverel.cpe;

import android.content.Context;

/**
 * Hands on to Countly's OpenUDID, which sync keeps or makes, and reports it to CyverelCPE.setUDID.
 */
class OpenUDIDAdapter
{
	static void sync(Context context)
	{
		ly.count.android.sdk.OpenUDIDAdapter.sync(context);
	}

	static boolean isOpenUDIDAvailable()
	{
		return ly.count.android.sdk.OpenUDIDAdapter.getOpenUDID() != null;
	}

	static void tryGetUDID(Context context, CyverelCPE cpe)
	{
		// May hand setUDID null; isOpenUDIDAvailable tells beforehand whether the id is there.
		cpe.setUDID(ly.count.android.sdk.OpenUDIDAdapter.getOpenUDID());
	}
}
