package com.lansavel.gamesdk;

import android.app.Activity;

import com.dravinex.dnl.lansavel.UnityPlayerActivity;
import com.dravinex.dnl.lansavel.start.Screens;
import com.dravinex.dnl.lansavel.start.Servers;
import com.lansavel.gamesdk.utils.Utils;

import org.robolectric.Robolectric;

/** The game's activity with the Lansavel SDK's init answered by the stand-in server. */
class LansavelGame {
	static Activity start() throws Exception {
		Screens.device();
		Servers.ensureStarted();
		Activity game = Robolectric.buildActivity(UnityPlayerActivity.class).create().get();
		LansavelUtil.init(game, "1001", "lansavel-demo-secret");
		// Both: an earlier test's late init answer may have stored only its coin name here.
		Screens.runUntil(() -> Utils.takeTicket(game, "coinName").length() > 0 && Utils.takeTicket(game, "Token").length() > 0);
		return game;
	}
}
