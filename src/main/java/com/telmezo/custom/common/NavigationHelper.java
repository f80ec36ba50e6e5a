package com.telmezo.custom.common;

import android.content.Context;
import android.content.Intent;

import com.telmezo.custom.player.PlayerActivity;

public class NavigationHelper {
	/**
	 * Opens the player screen; it may start from a service, so in a new task
	 */
	public static void openPlayer(Context context) {
		context.startActivity(new Intent(context, PlayerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
