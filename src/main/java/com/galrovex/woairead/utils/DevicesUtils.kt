/*
 * Reads the Wi-Fi interface's hardware address as colon-separated uppercase hex, with a fixed
 * address as the result on any failure.
 */
package com.galrovex.woairead.utils

import android.content.Context
import java.net.NetworkInterface

/**
 * 设备信息工具类
 */
object DevicesUtils {

    /**
     * wlan0 网卡的 MAC 地址，取不到时返回 02:00:00:00:00:00
     */
    fun getMac(context: Context): String {
        try {
            val interfaces = NetworkInterface.getNetworkInterfaces() ?: return "02:00:00:00:00:00"
            for (networkInterface in interfaces) {
                // Only the interface named wlan0, compared ignoring case, is used; an interface
                // with no readable address is skipped.
                if (!networkInterface.name.equals("wlan0", true)) continue
                val address = networkInterface.hardwareAddress ?: continue
                // Each byte gives two hex digits, so six bytes give 17 characters.
                return address.joinToString(":") { String.format("%02X", it) }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return "02:00:00:00:00:00"
    }
}
