/*
 * Relays every broadcast it receives as a new broadcast with action USER_ACTION, which other
 * receivers can listen for.
 */
package net.quanotec.app.six.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UserReceiver extends BroadcastReceiver {

    public static final String USER_ACTION = "UserChangedAction";

    @Override
    public void onReceive(Context context, Intent intent) {
        context.sendBroadcast(new Intent(USER_ACTION));
    }
}
