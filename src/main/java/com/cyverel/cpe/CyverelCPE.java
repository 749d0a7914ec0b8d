/*
 * Fetches an advertising ID and a device ID for a Unity game object, caching both in private
 * SharedPreferences. Each getter returns a cached value, "-1" when its source is unavailable, or
 * "0" while an adapter is asked for the value. The adapter then calls back into the matching
 * setter.
 */
package com.cyverel.cpe;

import android.content.Context;
import android.content.SharedPreferences;

import com.unity3d.player.UnityPlayer;

public class CyverelCPE
{
	Context _context;
	final static String SPName = "ileadcpe";
	final static String aaid_key = "aaid";
	final static String udid_key = "udid";

	public CyverelCPE(Context context)
	{
		_context = context;
	}

	final CyverelCPE _instance = this;
	public CyverelCPE getInstance()
	{
		return _instance;
	}

	SharedPreferences _sp;
	String _goName;

	/**
	 * Must run before any setter, which uses _sp and _goName; loading stored IDs here lets later
	 * getters answer at once.
	 */
	public void init(String goName)
	{
		_goName = goName;
		_sp = _context.getSharedPreferences(SPName, Context.MODE_PRIVATE);

		String a = _sp.getString(aaid_key, null);
		if (a != null) _aaid = a;
			
		String u = _sp.getString(udid_key, null);
		if (u != null) _udid = u;
	}

	String _aaid = null;
	String _aaidCallback;

	public String getAAID(String callback)
	{
		// Stored before the cache check, so the most recent caller's name is the one setAAID
		// messages.
		_aaidCallback = callback;
		if (_aaid != null) return _aaid;

		if (! AdvertisingIdAdapter.isAdvertisingIdAvailable())
		{
			_aaid = "-1";
			return _aaid;
		}

		// "0" means pending; the value arrives later through setAAID
		AdvertisingIdAdapter.tryGetAAID(_context, this);
		return "0";
	}

	void setAAID(String ret)
	{
		_aaid = ret;
		// A "-1" result is kept in memory only: it is neither saved nor sent, so the next launch
		// tries again.
		if (!"-1".equals(ret))
		{
			SharedPreferences.Editor spe = _sp.edit();
			spe.putString(aaid_key, ret);
			spe.apply();
			
			UnityPlayer.UnitySendMessage(_goName, _aaidCallback, ret);
		}
	}

	String _udid = null;
	String _udidCallback;

	public String getUDID(String callback)
	{
		_udidCallback = callback;
		if (_udid != null) return _udid;

		OpenUDIDAdapter.sync(_context);
		
		if (! OpenUDIDAdapter.isOpenUDIDAvailable())
		{
			_udid = "-1";
			return _udid;
		}
		
		// "0" means pending; the value arrives later through setUDID
		OpenUDIDAdapter.tryGetUDID(_context, this);
		return "0";
	}

	void setUDID(String ret)
	{
		_udid = ret;
		if (!"-1".equals(ret))
		{
			SharedPreferences.Editor spe = _sp.edit();
			spe.putString(udid_key, ret);
			spe.apply();
			
			UnityPlayer.UnitySendMessage(_goName, _udidCallback, ret);
		}
	}

	SharedPreferences getSP()
	{
		return _sp;
	}
}
