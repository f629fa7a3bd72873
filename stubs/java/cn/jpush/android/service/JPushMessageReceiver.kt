// Stand-in for JPush (cn.jpush.android), not served by any registry and not rebuilt: the base class the app's
// receiver.JPushReceiver extends. It handles no message.
package cn.jpush.android.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

abstract class JPushMessageReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
    }
}
