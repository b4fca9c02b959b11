/*
 * Turns a broadcast into a callback: every received intent, whatever its action or contents, calls
 * the listener's onAction, and a null listener makes it do nothing.
 */
package io.lanrilix.instant.util.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ActionReceiver extends BroadcastReceiver {

	private final ActionListener listener;

	public interface ActionListener {

		void onAction();
	}

	public ActionReceiver(final ActionListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		if (listener != null) {
			listener.onAction();
		}
	}
}
