/*
 * Queue keys shared across the app for the EventBus; DataManager posts its state changes on this
 * one.
 */
package com.telmezo.custom.events;

import com.telmezo.custom.data.events.DataManagerStateChangeEvent;
import com.telmezo.data.bus.EventBus;

public class AppEventQueues {
	public static final EventBus.Queue<DataManagerStateChangeEvent> DATAMANAGER_STATE_CHANGE = new EventBus.Queue<>();
}
