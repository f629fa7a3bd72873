/*
 * Runs a reading check-in screen that either posts a new check-in for a book (page range plus text
 * or a recorded voice clip) or edits the text of an existing post, chosen by the type of the
 * serialized extra under Constant.DATA. configData builds both presenters and asks
 * SignInBookPresenter for book data, which comes back through onData. Text check-ins go straight
 * to signIn, while voice check-ins are first uploaded through UploadVoicePresenter and
 * onUploadVoiceSuccess feeds the returned string into the signIn params. Recording state lives in
 * isRecording, recordingPath, recordingTime and a 60-second CountDownTimer shared by the click
 * handler, the timer callbacks and onDestroy, while mMediaPlayer plays back the finished
 * recording.
 */
package com.galrovex.woairead.ui.activity.home

import android.content.Intent
import android.media.MediaPlayer
import android.os.Build
import android.os.CountDownTimer
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout

import com.lzy.okgo.model.HttpParams
import com.galrovex.woairead.R
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.common.RuntimeRationale
import com.galrovex.woairead.contract.SignInBookContract
import com.galrovex.woairead.contract.UploadVoiceContract
import com.galrovex.woairead.entity.DynamicBean
import com.galrovex.woairead.entity.SignInBookBean
import com.galrovex.woairead.entity.SimpleBookBean
import com.galrovex.woairead.extension.hideLoading
import com.galrovex.woairead.extension.loadCenter
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.gone
import com.galrovex.woairead.extension.visible
import com.galrovex.woairead.extension.loading
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.SignInBookPresenter
import com.galrovex.woairead.presenter.UploadVoicePresenter
import com.galrovex.woairead.utils.Constant
import com.galrovex.woairead.utils.FileUtils
import com.galrovex.woairead.utils.RecordingUtils
import com.galrovex.woairead.utils.UiUtils
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.Permission
import kotlinx.android.synthetic.main.activity_sign_in.*

import java.io.File

class SignInActivity : BaseActivity(), View.OnClickListener, SignInBookContract.View, UploadVoiceContract.View {

    private lateinit var mSignInBookPresenter: SignInBookPresenter
    private lateinit var mUploadVoicePresenter: UploadVoicePresenter

    /**
     * Selects which fields initParams sends and which checks isInputEmpty runs; the tabs only ever
     * set 1 or 2.
     */
    private var contentType = 1 //1文本，2语音
    /**
     * True from a successful startRecord until the user stops, resets, the timer finishes or the
     * activity is destroyed.
     */
    private var isRecording = false //是否在录音
    private var recordingTime: Long = 0L //录音时长
    /**
     * Empty means nothing is recorded yet; together with isRecording this decides whether the
     * record button starts, previews or stops.
     */
    private var recordingPath = ""

    private lateinit var mRecordingUtils: RecordingUtils

    /**
     * Set only when the extra is a SimpleBookBean; isInitialized checks on this field put the
     * screen in new check-in mode.
     */
    lateinit var mData: SimpleBookBean

    /**
     * Set only in edit mode, where it supplies dynamic_id and the original content.
     */
    lateinit var mEditData: DynamicBean

    override fun getLayoutId(): Int {
        return R.layout.activity_sign_in
    }

    override fun configView() {
        //状态栏占位
        if (Build.VERSION.SDK_INT >= 19) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            view_status_bar.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiUtils.getStatusHeight(this@SignInActivity))
        }
        //点击监听
        iv_back.setOnClickListener(this)
        btn_done.setOnClickListener(this)
        rl_text.setOnClickListener(this)
        rl_voice.setOnClickListener(this)
        iv_recording.setOnClickListener(this)
        tv_recording.setOnClickListener(this)
        ll_done.setOnClickListener(this)
        ll_reset.setOnClickListener(this)
    }

    override fun configData() {
        mSignInBookPresenter = SignInBookPresenter(this)
        mSignInBookPresenter.setTag(this)
        mUploadVoicePresenter = UploadVoicePresenter(this)
        mUploadVoicePresenter.setTag(this)
        // Any extra that is not a SimpleBookBean is cast to DynamicBean, so a value of another
        // type or a missing extra makes that cast fail.
        if (intent.getSerializableExtra(Constant.DATA) is SimpleBookBean) {
            mData = intent.getSerializableExtra(Constant.DATA) as SimpleBookBean
            iv_book_img.loadCenter(this@SignInActivity, mData.cover_img)
            tv_book_name.text = mData.goods_name
            mSignInBookPresenter.getData(mData.goods_id)
        } else {
            // Edit mode hides the sign-in section and prefills the existing text, though book data
            // is still requested.
            ll_sign_in.gone()
            mEditData = intent.getSerializableExtra(Constant.DATA) as DynamicBean
            et_content.setText(mEditData.content)
            iv_book_img.loadCenter(this@SignInActivity, mEditData.cover_img)
            tv_book_name.text = mEditData.goods_name
            mSignInBookPresenter.getData(mEditData.goods_id)
        }
    }

    override fun initData() {
        mRecordingUtils = RecordingUtils()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_back -> {
                finish()
            }
            R.id.rl_text -> {
                contentType = 1
                ll_text.visible()
                ll_voice.gone()
                view_text.visible()
                view_voice.gone()
                tv_text.setTextColor(ContextCompat.getColor(this@SignInActivity, R.color.app_color))
                tv_voice.setTextColor(ContextCompat.getColor(this@SignInActivity, R.color.font_gray))
                // Leaving the voice tab stops and releases any preview so audio does not keep
                // playing behind the text form.
                if (mMediaPlayer != null) {
                    mMediaPlayer!!.stop()
                    mMediaPlayer!!.release()
                    mMediaPlayer = null
                }
            }
            R.id.rl_voice -> {
                contentType = 2
                ll_text.gone()
                ll_voice.visible()
                view_text.gone()
                view_voice.visible()
                tv_text.setTextColor(ContextCompat.getColor(this@SignInActivity, R.color.font_gray))
                tv_voice.setTextColor(ContextCompat.getColor(this@SignInActivity, R.color.app_color))
            }
            // Picks one action by state: idle with no file requests permission and starts
            // recording, a playing preview is stopped, idle with a file starts a preview, and
            // otherwise an active recording is stopped.
            R.id.iv_recording, R.id.tv_recording -> {
                if (!isRecording && recordingPath.isBlank()) {
                    requestPermission()
                    return
                }
                if (mMediaPlayer?.isPlaying == true) {
                    mMediaPlayer!!.stop()
                    mMediaPlayer!!.release()
                    mMediaPlayer = null
                    tv_recording.text = "试听已结束"
                    return
                }
                if (!isRecording && recordingPath.isNotBlank()) {
                    // The player is created once and its listeners kept; reset before
                    // setDataSource lets the same player replay the file.
                    if (mMediaPlayer == null) {
                        mMediaPlayer = MediaPlayer()
                        mMediaPlayer!!.setOnPreparedListener {
                            it.start()
                            tv_recording.text = "试听中，点击结束试听"
                        }
                        mMediaPlayer!!.setOnCompletionListener {
                            tv_recording.text = "试听已结束"
                        }
                    }
                    mMediaPlayer!!.reset()
                    mMediaPlayer!!.setDataSource(recordingPath)
                    // Preparation is asynchronous, so playback and its status text start in the
                    // prepared listener.
                    mMediaPlayer!!.prepareAsync()
                } else {
                    isRecording = false
                    // stopRecord returns the file path later used for preview, deletion and
                    // upload.
                    recordingPath = mRecordingUtils.stopRecord()
                    mCountDownTimer.cancel()
                    tv_recording.text = "录音结束，点击试听录音"
                    iv_reset.setImageResource(R.mipmap.ic_voice_reset)
                    iv_done.setImageResource(R.mipmap.ic_voice_done)
                }
            }
            R.id.btn_done -> {
                // Despite its name, isInputEmpty returns true when the form is complete and may be
                // submitted.
                if (isInputEmpty()) {
                    loading()
                    // New check-in mode wins when both are set; edit mode sends only the id and
                    // new text.
                    if (this::mData.isInitialized) {
                        mSignInBookPresenter.signIn(initParams())
                    } else if (this::mEditData.isInitialized) {
                        val params = HttpParams()
                        params.put("dynamic_id", mEditData.dynamic_id)
                        params.put("content", et_content.text.toString())
                        mSignInBookPresenter.edit(params)
                    } else {
                        hideLoading()
                        "操作失败".toast()
                    }
                }
            }
            R.id.ll_reset -> {
                // An active recording is stopped first so its file path is known before the file
                // is deleted.
                if (isRecording) {
                    mCountDownTimer.cancel()
                    isRecording = false
                    recordingPath = mRecordingUtils.stopRecord()
                }
                tv_recording.text = "开始录音"
                tv_voice_time.text = "0s"
                progress.progress = 0
                FileUtils.delete(recordingPath)
                // Clearing the path returns the record button to its start-recording branch.
                recordingPath = ""
                iv_reset.setImageResource(R.mipmap.ic_voice_reset_gray)
                iv_done.setImageResource(R.mipmap.ic_voice_done_gray)
            }
            R.id.ll_done -> {
                if (isInputEmpty()) {
                    loading()

                    // Only the upload happens here; the check-in itself is sent from
                    // onUploadVoiceSuccess, and the loading indicator stays until signIn succeeds
                    // or an API error arrives.
                    mUploadVoicePresenter.upload(File(recordingPath))
                }
            }
        }
    }

    /**
     * Shows a toast for the first missing field and returns false. New check-ins need both pages,
     * then either at least 20 characters of text or a finished recording; edit mode only needs
     * non-blank text.
     */
    private fun isInputEmpty(): Boolean {
        if (this::mData.isInitialized) {
            if (et_start_page.text.isBlank()) {
                "请输入起始页码".toast()
                return false
            }
            if (et_end_page.text.isBlank()) {
                "请输入结束页".toast()
                return false
            }
            if (contentType == 1) {
                if (et_content.text.isBlank()) {
                    "请输入打卡内容".toast()
                    return false
                }
                if (et_content.text.length < 20) {
                    "打卡内容不能少于20字".toast()
                    return false
                }
            } else if (contentType == 2) {
                if (isRecording) {
                    "请结束录音".toast()
                    return false
                }
                if (recordingPath.isBlank()) {
                    "请开始录音".toast()
                    return false
                }
            }
        } else {
            if (et_content.text.isBlank()) {
                "请输入打卡内容".toast()
                return false
            }
        }
        return true
    }


    /**
     * The empty default serves text check-ins; voice check-ins pass the upload result, so a
     * 15-second clip sends type 2, sound_time 15 and that string as url.
     */
    private fun initParams(recordingUrl: String = ""): HttpParams {
        val httpParams = HttpParams()
        httpParams.put("start", et_start_page.text.toString())
        httpParams.put("end", et_end_page.text.toString())
        httpParams.put("goods_id", mData.goods_id)
        httpParams.put("type", contentType)
        if (contentType == 1) {
            httpParams.put("content", et_content.text.toString())
        } else {
            httpParams.put("sound_time", recordingTime)
            httpParams.put("url", recordingUrl)
        }
        return httpParams
    }

    /**
     * Counts down 60 seconds, ticking every 80 ms; p0 is the time remaining. With p0 = 45300,
     * integer division gives recordingTime = 60 - 45 = 15 and progress = 14700.
     */
    private var mCountDownTimer = object : CountDownTimer(60 * 1000, 80) {
        override fun onTick(p0: Long) {
            recordingTime = 60 - p0 / 1000
            progress.progress = (60 * 1000 - p0).toInt()
            tv_voice_time.text = "${recordingTime}s"
        }

        // Reaching the limit stops recording automatically; recordingTime is forced to 60 because
        // the last tick may leave it lower.
        override fun onFinish() {
            isRecording = false
            recordingPath = mRecordingUtils.stopRecord()
            recordingTime = 60
            tv_recording.text = "录音结束，点击试听录音"
            iv_reset.setImageResource(R.mipmap.ic_voice_reset)
            iv_done.setImageResource(R.mipmap.ic_voice_done)
        }
    }

    override fun onData(data: SimpleBookBean) {
        tv_page_num.text = "书籍页数：${data.max_page}页"
    }

    override fun onSignInSuccess(data: SignInBookBean) {
        hideLoading()
        // The result screen gets the points, the returned data as its ID and a type of 2.
        startActivity(Intent(this@SignInActivity, SignInResultActivity::class.java)
                .putExtra(Constant.DATA, data.point)
                .putExtra(Constant.ID, data.data)
                .putExtra(Constant.TYPE, 2))
    }

    override fun onEditSuccess(msg: String) {
        hideLoading()
        msg.toast()
        finish()
    }

    override fun showApiError(e: ApiException) {
        hideLoading()
        e.toString().logE("SignInActivity")
        e.msg.toast()
    }

    /**
     * Null whenever no preview player exists; every release also sets it back to null, so null
     * checks mean the player is gone.
     */
    private var mMediaPlayer: MediaPlayer? = null

    override fun onUploadVoiceSuccess(data: String) {
        // Clearing the path sends the record button back to starting a new recording.
        recordingPath = ""
        mSignInBookPresenter.signIn(initParams(data))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching keeps late presenter callbacks from touching this destroyed view, and the
        // timer is cancelled so onFinish cannot call stopRecord again.
        mSignInBookPresenter.detachView()
        mUploadVoicePresenter.detachView()
        mCountDownTimer.cancel()
        if (isRecording) {
            isRecording = false
            recordingPath = mRecordingUtils.stopRecord()
        }
    }

    override fun onPause() {
        super.onPause()
        // Releasing on pause means the next preview after returning builds a fresh player.
        if (mMediaPlayer != null) {
            mMediaPlayer!!.stop()
            mMediaPlayer!!.release()
            mMediaPlayer = null
        }
    }

    private fun requestPermission() {

        // Recording starts only once both storage and audio permissions are granted; startRecord
        // reports success, and only then does the timer start.
        AndPermission.with(this@SignInActivity)
                .runtime()
                .permission(Permission.WRITE_EXTERNAL_STORAGE, Permission.RECORD_AUDIO)
                .rationale(RuntimeRationale())
                .onGranted { permissions ->
                    isRecording = mRecordingUtils.startRecord()
                    if (isRecording) {
                        mCountDownTimer.start()
                        tv_recording.text = "结束录音"
                    } else {
                        "录音失败，请重试".toast()
                    }
                }
                .onDenied { permissions ->
                    AndPermission.hasAlwaysDeniedPermission(this@SignInActivity, permissions)
                }
                .start()
    }

}
