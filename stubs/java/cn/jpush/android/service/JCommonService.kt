// Stand-in for JPush (cn.jpush.android), not served by any registry and not rebuilt: the base class the app's
// service.JPushService extends. It does nothing.
package cn.jpush.android.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class JCommonService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
