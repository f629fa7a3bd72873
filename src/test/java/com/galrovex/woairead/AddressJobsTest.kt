/*
 * Drives the address screens end to end under Robolectric against the stub server. Each test seeds
 * a fresh user and its addresses straight into the shared store, then walks from the first start
 * through login to the address list. It taps rows, dialogs and the region wheel as a user would,
 * then checks both the screen and the store. Store reads and writes are wrapped in
 * synchronized(store) so they don't interleave with the server's. Helpers hand back deep copies,
 * so assertions read fixed snapshots and see later server changes only through stored().
 */
package com.galrovex.woairead

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.galrovex.woairead.ui.activity.other.AddAddressActivity
import com.galrovex.woairead.ui.activity.other.AddressListActivity
import com.galrovex.woairead.ui.view.WheelView
import com.galrovex.woairead.utils.Constant
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.i
import stubserver.s

@RunWith(RobolectricTestRunner::class)
class AddressJobsTest {

    // ---------------------------------------------------------------- list

    @Test
    fun listShowsMyAddressesWithTheDefaultMarked() {
        // Each test makes its own user, so addresses other tests left in the shared store never
        // show up in this user's list.
        val u = newUser()
        // The first address is seeded as default ("1") and the second not ("0"); the list must
        // render that flag in each row's checkbox.
        address(u, "收件甲", "1", "东城区", "一号院")
        address(u, "收件乙", "0", "海淀区", "二号楼")
        openAddresses(u)
        assertTrue(checkBox(row("收件甲")).isChecked)
        assertFalse(checkBox(row("收件乙")).isChecked)
        // A row shows province, city, district and detail joined with no separators: 北京市 + 北京市 +
        // 海淀区 + 二号楼 gives the text checked here.
        assertTrue(visibleTexts().contains("北京市北京市海淀区二号楼"))
    }

    // ---------------------------------------------------------------- default

    @Test
    fun setAnotherDefaultAddress() {
        val u = newUser()
        val a = address(u, "默认甲", "1", "东城区", "一号院")
        val b = address(u, "默认乙", "0", "海淀区", "二号楼")
        openAddresses(u)
        // Tapping the other row's checkbox sends the change; the old default clears only once the
        // answer reaches the list, hence the wait.
        checkBox(row("默认乙")).performClick()
        waitUntil { !checkBox(row("默认甲")).isChecked }
        assertTrue(checkBox(row("默认乙")).isChecked)
        // The store must end with exactly this pair flipped: b now "1" and a now "0", so only one
        // address stays default.
        assertEquals("1", stored(b)!!.s("is_default"))
        assertEquals("0", stored(a)!!.s("is_default"))
    }

    // ---------------------------------------------------------------- delete

    @Test
    fun deleteAnAddressAfterConfirming() {
        val u = newUser()
        address(u, "留下的", "1", "东城区", "一号院")
        val b = address(u, "删掉的", "0", "海淀区", "二号楼")
        openAddresses(u)
        // Delete opens a confirmation popup first instead of removing the row at once.
        row("删掉的").findViewById<View>(R.id.tv_delete).performClick()
        assertTrue(visibleTexts().contains("确定删除该地址吗？"))
        // The popup is the last window holding tv_content; its tv_done confirms the delete.
        windowWith(R.id.tv_content).findViewById<View>(R.id.tv_done).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "删除成功" }
        // stored() returns null once no address_id matches, which proves the row left the store
        // and not only the screen.
        assertNull(stored(b))
        assertFalse(visibleTexts().contains("删掉的"))
        assertTrue(visibleTexts().contains("留下的"))
    }

    @Test
    fun cancellingKeepsTheAddress() {
        val u = newUser()
        val a = address(u, "不删的", "1", "东城区", "一号院")
        openAddresses(u)
        row("不删的").findViewById<View>(R.id.tv_delete).performClick()
        // Cancel must neither send a delete nor drop the row, so the stored detail text stays
        // unchanged.
        windowWith(R.id.tv_content).findViewById<View>(R.id.tv_cancel).performClick()
        assertEquals("一号院", stored(a)!!.s("address"))
        assertTrue(visibleTexts().contains("不删的"))
    }

    // ---------------------------------------------------------------- add / edit

    @Test
    fun addAnAddressWithTheRegionWheel() {
        val u = newUser()
        // empty = true makes openAddresses wait for the "暂无数据" toast an empty list shows, so its
        // load has finished before add is tapped.
        val list = openAddresses(u, empty = true)
        list.findViewById<View>(R.id.tv_add_address).performClick()
        // peek leaves the intent queued so next() can still consume it; the intent is kept to hand
        // the result back to the list later.
        val request = shadowOf(list).peekNextStartedActivity()
        val add = next(list, AddAddressActivity::class.java)
        add.type(R.id.et_name, "新收件人")
        add.type(R.id.et_phone, "13912345678")
        // The wheel's first entries are 北京市, 北京市, 东城区, which tv_city shows separated by spaces.
        pickFirstRegion(add)
        assertEquals("北京市 北京市 东城区", add.text(R.id.tv_city))
        add.type(R.id.et_address, "长安街1号")
        add.findViewById<View>(R.id.btn_save).performClick()
        waitUntil { add.isFinishing }
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        // The add screen finishes with result code 200; since the two activities are driven
        // separately, the same code is handed to the list by hand, and the list then reloads.
        assertEquals(200, shadowOf(add).resultCode)
        shadowOf(list).receiveResult(request, 200, null)
        row("新收件人")
        assertTrue(visibleTexts().contains("北京市北京市东城区长安街1号"))
        // single fails if the save produced no address, or more than one, for this user.
        val saved = synchronized(store) { store.addresses.single { it.i("uid") == u.i("uid") } }
        assertEquals("13912345678", saved.s("mobile"))
        // The first address a user saves is expected to be stored as default, though the form
        // never touched the flag.
        assertEquals("1", saved.s("is_default"))
    }

    @Test
    fun editAnAddress() {
        val u = newUser()
        val a = address(u, "改地址", "1", "海淀区", "旧门牌")
        val list = openAddresses(u)
        row("改地址").findViewById<View>(R.id.tv_edit).performClick()
        val request = shadowOf(list).peekNextStartedActivity()
        // The edit intent carries the address_id under Constant.DATA; 0 is only the fallback when
        // the extra is missing.
        assertEquals(a.i("address_id"), request.getIntExtra(Constant.DATA, 0))
        val edit = next(list, AddAddressActivity::class.java)
        // The form fills only after its own load answers, so wait for the old detail before
        // editing.
        waitUntil { edit.text(R.id.et_address) == "旧门牌" }
        assertEquals("北京市 北京市 海淀区", edit.text(R.id.tv_city))
        edit.type(R.id.et_address, "新门牌")
        edit.findViewById<View>(R.id.btn_save).performClick()
        waitUntil { edit.isFinishing }
        shadowOf(list).receiveResult(request, 200, null)
        waitUntil { visibleTexts().contains("北京市北京市海淀区新门牌") }
        assertEquals("新门牌", stored(a)!!.s("address"))
        // The edit changes only the detail; the district must survive the save.
        assertEquals("海淀区", stored(a)!!.s("district"))
    }

    @Test
    fun missingRegionAndBadPhoneAreRefused() {
        val u = newUser()
        val list = openAddresses(u, empty = true)
        list.findViewById<View>(R.id.tv_add_address).performClick()
        val add = next(list, AddAddressActivity::class.java)
        add.type(R.id.et_name, "缺省份")
        add.type(R.id.et_phone, "123")
        add.type(R.id.et_address, "某处")
        // Region is checked before the phone: with both wrong, the region toast comes first and
        // appears without any request.
        add.findViewById<View>(R.id.btn_save).performClick()
        assertEquals("请选择省市区", ShadowToast.getTextOfLatestToast())
        pickFirstRegion(add)
        add.findViewById<View>(R.id.btn_save).performClick()
        // With a region picked, the three-digit phone is the next refusal.
        waitUntil { ShadowToast.getTextOfLatestToast() == "请输入正确的手机号" }
        assertFalse(add.isFinishing)
        // Neither refusal may have stored an address for this user.
        assertTrue(synchronized(store) { store.addresses.none { it.i("uid") == u.i("uid") } })
    }

    // ---------------------------------------------------------------- helpers

    private val store get() = Backend.server.store

    /**
     * Registers through the shared newUser helper, then returns a deep copy of the user's store
     * row so tests read mobile, nickname and uid without holding the lock.
     */
    private fun newUser(): JsonObject =
        com.galrovex.woairead.newUser("收货人").let { (uid, _) -> synchronized(store) { store.user(uid)!!.deepCopy() } }

    /**
     * Seeds an address directly into the store with a fresh id and a fixed mobile, province and
     * city; is_default is the string "1" or "0", as the store keeps it. Returns a copy.
     */
    private fun address(u: JsonObject, consignee: String, isDefault: String, district: String, detail: String): JsonObject =
        synchronized(store) {
            val a = store.obj("address_id" to store.newId(), "uid" to u.i("uid"), "consignee" to consignee, "mobile" to "13900001111",
                "province" to "北京市", "city" to "北京市", "district" to district, "address" to detail, "is_default" to isDefault,
                "country" to 0, "town" to 0, "email" to "", "zipcode" to "", "is_pickup" to 0)
            store.addresses.add(a)
            a.deepCopy()
        }

    /**
     * Re-reads an address by address_id; null once it has been deleted.
     */
    private fun stored(a: JsonObject): JsonObject? =
        synchronized(store) { store.addresses.firstOrNull { it.i("address_id") == a.i("address_id") }?.deepCopy() }

    /** Start, tap Me, log in, tap Me again, then "my addresses". */
    private fun openAddresses(u: JsonObject, empty: Boolean = false): AddressListActivity {
        val main = startMain()
        main.findViewById<View>(R.id.ll_tab_user).performClick()
        // While logged out, the first tap on Me starts the login screen, which logIn completes.
        logIn(main, u.s("mobile"))
        main.findViewById<View>(R.id.ll_tab_user).performClick()
        // Tapping Me again reloads the profile; waiting for the nickname ensures the user's data
        // is in before addresses are opened.
        waitUntil { main.meText(R.id.tv_user_name) == u.s("nickname") }
        main.findViewById<View>(R.id.ll_address).performClick()
        val list = next(main, AddressListActivity::class.java)
        if (empty) waitUntil { ShadowToast.getTextOfLatestToast() == "暂无数据" }
        return list
    }

    /** Opens the region wheel and confirms the first province, city and area. */
    private fun pickFirstRegion(add: Activity) {
        add.findViewById<View>(R.id.ll_city).performClick()
        // The wheel popup is the last window holding wv_pro.
        val popup = windowWith(R.id.wv_pro)
        // The region lists load asynchronously; confirming before the area wheel has items would
        // confirm an empty pick.
        waitUntil { popup.findViewById<WheelView>(R.id.wv_area).items.isNotEmpty() }
        popup.findViewById<View>(R.id.tv_confirm).performClick()
    }

    private fun checkBox(row: View) = row.findViewById<CheckBox>(R.id.cb_default)

    private fun Activity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)

}
