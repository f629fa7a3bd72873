/*
 * Shows a bottom popup with three linked wheels for picking a province, a city and an area, with
 * the list read from a JSON asset on a background thread. The loader stores the parsed list and
 * sends message 1, and the handler fills the wheels with the first province, its cities and the
 * first city's areas. Choosing a province refills the city and area wheels, and choosing a city
 * refills the area wheel using the stored province index. Confirm reads the three selected indices
 * and passes the names to the listener. Showing the popup turns off AutoSize adaptation, and
 * dismissing turns it back on.
 */
package com.galrovex.woairead.ui.popup

import android.app.Activity
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.View
import com.galrovex.woairead.R
import com.galrovex.woairead.entity.ProvinceBean
import com.galrovex.woairead.ui.view.WheelView
import com.galrovex.woairead.utils.Convert
import java.io.BufferedReader
import java.io.InputStreamReader
import me.jessyan.autosize.AutoSize
import razerdp.basepopup.BasePopupWindow

class AddressSelectPopup(context: Activity) : BasePopupWindow(context), View.OnClickListener {

    /**
     * Stays unset until the loader thread assigns it, so the wheels are filled only once message 1
     * arrives.
     */
    private lateinit var mData: List<ProvinceBean>

    private var mListener: SelectListener? = null
    private lateinit var mWvPro: WheelView
    private lateinit var mWvCity: WheelView
    private lateinit var mWvArea: WheelView
    /**
     * Province index last chosen, kept so the city listener can find that city's areas; it starts
     * at 0 to match the first province shown by message 1.
     */
    private var selectPor: Int = 0
    /**
     * When false, the area wheel is never refilled and confirm reports an empty area string.
     */
    private var isShowArea = true

    /**
     * A Handler built with no looper argument binds to the thread that builds the popup, so the
     * wheel updates in message 1 run there instead of on the loader thread.
     */
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> {
                    mWvPro.setItems(mData)
                    mWvCity.setItems(mData[0].city)
                    if (isShowArea) {
                        mWvArea.setItems(mData[0].city[0].area)
                    }
                }
            }
        }
    }

    /**
     * The wheels are bound before loading starts because message 1 writes to those fields.
     */
    init {
        popupGravity = Gravity.BOTTOM
        initEvent()
        initData()
    }

    private fun initEvent() {

        mWvPro = findViewById(R.id.wv_pro)
        mWvCity = findViewById(R.id.wv_city)
        mWvArea = findViewById(R.id.wv_area)

        mWvPro.apply {
            textSize = 14f
            offset = 3
            isCycleDisable = true
            setTextColor(ContextCompat.getColor(this@AddressSelectPopup.context, R.color.font_gray), ContextCompat.getColor(this@AddressSelectPopup.context, R.color.font_color))
            setOnItemSelectListener(object : WheelView.OnItemSelectListener {
                override fun onSelected(index: Int) {
                    // For example, choosing index 2 stores 2, shows mData[2].city from its first
                    // entry, and shows the areas of that first city.
                    selectPor = index
                    mWvCity.setItems(mData[index].city)
                    mWvCity.selectedIndex = 0
                    if (isShowArea) {
                        mWvArea.setItems(mData[index].city[0].area)
                        mWvArea.selectedIndex = 0
                    }
                }
            })
        }

        mWvCity.apply {
            textSize = 14f
            offset = 3
            isCycleDisable = true
            setTextColor(ContextCompat.getColor(this@AddressSelectPopup.context, R.color.font_gray), ContextCompat.getColor(this@AddressSelectPopup.context, R.color.font_color))
            setOnItemSelectListener(object : WheelView.OnItemSelectListener {
                override fun onSelected(index: Int) {
                    if (isShowArea) {
                        // The area wheel goes back to its first area, as on a province change.
                        mWvArea.setItems(mData[selectPor].city[index].area)
                        mWvArea.selectedIndex = 0
                    }
                }
            })
        }

        mWvArea.apply {
            textSize = 14f
            offset = 3
            isCycleDisable = true
            setTextColor(ContextCompat.getColor(this@AddressSelectPopup.context, R.color.font_gray), ContextCompat.getColor(this@AddressSelectPopup.context, R.color.font_color))
        }

        findViewById<View>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<View>(R.id.tv_confirm).setOnClickListener(this)
    }

    private fun initData() {
        // The asset is read off the calling thread; results reach the wheels only through
        // mHandler.
        Thread(Runnable {
            val builder = StringBuilder()
            try {
                val assets = context.assets
                val bf = BufferedReader(InputStreamReader(
                        assets.open("province.json")))
                var s: String?
                do {
                    s = bf.readLine()
                    // readLine returns null at end of stream; lines are joined with no separator
                    // into a single JSON string.
                    if (s == null) break
                    builder.append(s)
                } while (true)
                s = builder.toString()
                mData = Convert.fromListJson(s, ProvinceBean::class.java)
                // If reading or parsing throws, this message is never sent and mData becomes an
                // empty list, so the wheels stay empty.
                mHandler.sendEmptyMessage(1)
                bf.close()
            } catch (e: Exception) {
                e.printStackTrace()
                mData = ArrayList()
            }
        }).start()
    }

    override fun onClick(v: View) {
        // Both buttons dismiss first; cancel needs no other branch.
        dismiss()
        when (v.id) {
            R.id.tv_confirm -> {
                if (mListener != null) {
                    // For example, province 1 and city 0 give mData[1].city[0].name as the city.
                    val cityList = mData[mWvPro.selectedIndex].city
                    val areaList = cityList[mWvCity.selectedIndex].area

                    val province = mData[mWvPro.selectedIndex].name
                    val city = cityList[mWvCity.selectedIndex].name
                    val area = if (isShowArea) areaList[mWvArea.selectedIndex] else ""
                    mListener!!.onAddressSelect(province, city, area)
                }
            }
        }
    }

    fun setOnSelectListener(listener: SelectListener) {
        this.mListener = listener
    }

    fun setShowArea(showArea: Boolean) {
        isShowArea = showArea
        // GONE also frees the space the area wheel took in the layout.
        mWvArea.visibility = if (showArea) View.VISIBLE else View.GONE
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_address_select)
    }

    override fun showPopupWindow(anchorView: View?) {
        // AutoSize adaptation is cancelled for the activity while the popup shows; onDismiss
        // re-applies width-based density with a 375 design width.
        AutoSize.cancelAdapt(context as Activity)
        super.showPopupWindow(anchorView)
    }

    override fun showPopupWindow() {
        AutoSize.cancelAdapt(context as Activity)
        super.showPopupWindow()
    }

    override fun onDismiss() {
        AutoSize.autoConvertDensityBaseOnWidth(context as Activity, 375f)
        super.onDismiss()
    }

    interface SelectListener {
        fun onAddressSelect(pro: String, city: String, area: String)
    }
}
