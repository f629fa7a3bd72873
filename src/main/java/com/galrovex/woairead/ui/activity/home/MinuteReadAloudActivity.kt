/*
 * Records a spoken reading of a book for up to 80 seconds, plays it back, uploads it and then
 * creates a new read-aloud entry or updates an existing one. The intent extra picks the mode: a
 * SimpleBookBean starts a new entry, and any other value is cast to DynamicBean for editing, which
 * also loads an existing server recording. One click branch on the record button acts by state: it
 * asks for permission and starts recording, stops playback, plays the recording, or stops
 * recording. The CountDownTimer updates recordingTime and the progress bar, and ends the recording
 * by itself at 80 s. Done uploads the file, and the upload callback passes the returned URL to
 * MinuteReadAloudPresenter, whose success callbacks navigate away or finish.
 */
package com.galrovex.woairead.ui.activity.home

import android.Manifest
import android.content.Intent
import android.media.MediaPlayer
import android.os.Build
import android.os.CountDownTimer
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import com.lzy.okgo.model.HttpParams
import com.galrovex.woairead.R
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.common.RuntimeRationale
import com.galrovex.woairead.contract.MinuteReadAloudContract
import com.galrovex.woairead.contract.UploadVoiceContract
import com.galrovex.woairead.entity.DynamicBean
import com.galrovex.woairead.entity.SimpleBookBean
import com.galrovex.woairead.extension.gone
import com.galrovex.woairead.extension.hideLoading
import com.galrovex.woairead.extension.loadCenter
import com.galrovex.woairead.extension.loading
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.extension.visible
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.MinuteReadAloudPresenter
import com.galrovex.woairead.presenter.UploadVoicePresenter
import com.galrovex.woairead.utils.Constant
import com.galrovex.woairead.utils.FileUtils
import com.galrovex.woairead.utils.RecordingUtils
import com.galrovex.woairead.utils.UiUtils
import com.yanzhenjie.permission.AndPermission
import kotlinx.android.synthetic.main.activity_minute_read_aloud.*
import java.io.File

/**
 * @explain  有声朗读页面
 */
class MinuteReadAloudActivity : BaseActivity(), View.OnClickListener,UploadVoiceContract.View,MinuteReadAloudContract.View {


    /**
     * Both presenters are built in configData with this activity as their view and tag, and are
     * detached in onDestroy.
     */
    private lateinit var mUploadVoicePresenter : UploadVoicePresenter
    private lateinit var mMinuteReadAloudPresenter : MinuteReadAloudPresenter

    //录音实体类
    private lateinit var mRecordingUtils: RecordingUtils
    //是否正在录音
    private var isRecording = false
    //总录音时长
    private var recordingTime :Long = 0
    //录音文件地址
    private var recordingPath = ""
    //播放器
    private var mMediaPlayer:MediaPlayer? = null
    //书籍实体类
    internal var mData : SimpleBookBean? = null
    //编辑页面实体类
    internal var mEditData : DynamicBean? = null

    //录音上传成功后的地址
    private var recordingUrl = ""
    override fun getLayoutId(): Int {
        return R.layout.activity_minute_read_aloud
    }

    override fun configView() {
        //沉浸式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // With a translucent status bar the content starts under it, so the placeholder view
            // is resized to the status bar height to push the page down.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            //设置状态栏高度
            view_status_bar.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.getStatusHeight(this))
        }
        tv_title.text = "有声朗读"
        iv_back.setOnClickListener(this)
        // The shared layout holds a sign-in block and a read-aloud block, and only the read-aloud
        // block is shown here.
        ll_sign_in.gone()
        ll_minute_read_aloud.visible()
        iv_recording.setOnClickListener(this)
        tv_recording.setOnClickListener(this)
        ll_done.setOnClickListener(this)
        ll_reset.setOnClickListener(this)
    }

    override fun configData() {
        mUploadVoicePresenter = UploadVoicePresenter(this)
        mUploadVoicePresenter.setTag(this)
        mMinuteReadAloudPresenter = MinuteReadAloudPresenter(this)
        mMinuteReadAloudPresenter.setTag(this)
        // A SimpleBookBean extra means a new recording, and mData is set while mEditData stays
        // null.
        if(intent.getSerializableExtra(Constant.DATA) is SimpleBookBean) {
            mData = intent.getSerializableExtra(Constant.DATA) as SimpleBookBean
            iv_book_img.loadCenter(this, mData!!.cover_img)
            tv_book_name.text = mData!!.goods_name
            //获取书籍信息
            mMinuteReadAloudPresenter.getData(mData!!.goods_id)

        }else{
            // Edit mode: the extra must be a DynamicBean, or the cast fails. mData stays null, and
            // ll_done uses that to take the edit path.
            ll_minute_read_aloud.gone()
            mEditData = intent.getSerializableExtra(Constant.DATA) as DynamicBean
            iv_book_img.loadCenter(this, mEditData!!.cover_img)
            tv_book_name.text = mEditData!!.goods_name
            // A non-blank recordingUrl sends the record button into its playback branch instead of
            // asking for permission.
            recordingUrl = mEditData!!.content
            tv_recording.text = "点击试听录音"
            iv_reset.setImageResource(R.mipmap.ic_voice_reset)
            iv_done.setImageResource(R.mipmap.ic_voice_done)
            recordingTime = mEditData!!.sound_time.toLong()
            // Progress is counted in milliseconds like the timer, so sound_time 25 gives 25000 out
            // of 80000.
            progress.progress = (recordingTime * 1000).toInt()
            tv_voice_time.text = "${recordingTime}s"
            //获取书籍信息
            mMinuteReadAloudPresenter.getData(mEditData!!.goods_id)
        }
    }


    override fun initData() {
        mRecordingUtils = RecordingUtils()
    }

    /**
     * One error handler serves both presenters. It closes the loading dialog opened before an
     * upload and shows the message.
     */
    override fun showApiError(e: ApiException) {
        hideLoading()
        e.msg.toast()
        e.toString().logE("MinuteReadAloudActivity")
    }

    override fun onDestroy() {
        super.onDestroy()
        // The timer is cancelled before a running recording is stopped, so no later tick or
        // onFinish touches the recorder. Cancelling a timer that never started does nothing.
        mUploadVoicePresenter.detachView()
        mMinuteReadAloudPresenter.detachView()
        //取消录音定时器任务
        mCountDownTimer.cancel()
        if (isRecording) {
            isRecording = false
            mRecordingUtils.stopRecord()
        }
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.iv_back ->{//返回
                finish()
            }
            // The branches are checked in order: nothing recorded and no server recording starts a
            // new one, a playing player is stopped, an existing recording is played, and anything
            // left over means recording is in progress and should stop.
            R.id.iv_recording,R.id.tv_recording ->{//录音button
                //判断是否是第一次录音
                if(!isRecording && recordingPath.isBlank() && recordingUrl.isBlank()) {
                    //需要申请录音和存储权限
                    requestPermission()
                    return
                }else if(mMediaPlayer?.isPlaying == true){//判断录音是否在试听中
                    //停止播放
                    mMediaPlayer?.stop()
                    // The player is released and set to null, so the next tap builds a fresh one.
                    mMediaPlayer?.release()
                    mMediaPlayer = null
                    tv_recording.text = "试听已结束"
                    return
                }else if(!isRecording && !(recordingPath.isBlank() && recordingUrl.isBlank())) {
                    //播放
                    if (mMediaPlayer == null) {
                        mMediaPlayer = MediaPlayer()
                        mMediaPlayer?.setOnPreparedListener { mp ->
                            mp.start()
                            tv_recording.text = "试听中，点击结束试听"
                            // The completion listener is attached only after playback starts, and
                            // it just changes the label.
                            mMediaPlayer?.setOnCompletionListener {
                                tv_recording.text = "试听已结束，点击重新试听"
                            }
                        }

                    }
                    //重置player
                    mMediaPlayer?.reset()
                    //设置播放地址
                    if (!recordingPath.isBlank())//判断是本地录音还是服务器录音
                        // A local file is played when one exists. After an upload succeeds the
                        // path is cleared, so the server copy at BASE_URL plus the relative URL is
                        // used.
                        mMediaPlayer?.setDataSource(recordingPath)
                    else
                        mMediaPlayer?.setDataSource(Api.BASE_URL + recordingUrl)

                    // Preparing is asynchronous, and playback starts in the prepared listener.
                    mMediaPlayer?.prepareAsync()
                    return
                }
                //停止录音
                if(recordingTime < 10){
                    "录音不能少于10秒钟".toast()
                    // recordingTime comes from the timer, so a tap before 10 s only shows a toast
                    // and recording goes on.
                    return
                }
                //结束录音
                isRecording = false
                // stopRecord returns the path of the file it wrote. That path is both the playback
                // source and the upload payload.
                recordingPath = mRecordingUtils.stopRecord()
                //停止计时
                mCountDownTimer.cancel()
                tv_recording.text = "录音结束，点击试听录音"
                iv_reset.setImageResource(R.mipmap.ic_voice_reset)
                iv_done.setImageResource(R.mipmap.ic_voice_done)

            }
            // New mode uploads only after isInputEmpty passes. Edit mode with no new local
            // recording keeps the server recording and simply closes.
            R.id.ll_done ->{//完成
                if(mData != null) {
                    if (isInputEmpty()) {
                        loading()
                        mUploadVoicePresenter.upload(File(recordingPath))
                    }
                }else if(mEditData != null){
                    //在编辑页面
                    if(recordingPath.isBlank()) {
                        hideLoading()
                        finish()
                    }else{
                        loading()
                        mUploadVoicePresenter.upload(File(recordingPath))
                    }
                }else{
                    // Neither bean was set, so there is nothing to save.
                    hideLoading()
                    "操作失败".toast()
                }
            }
            // Reset stops any recording and playback, deletes the local file and clears both path
            // and URL, so the next record tap starts a fresh recording.
            R.id.ll_reset ->{//重置
                if(isRecording) {
                    //重置的时候删除本地录音
                    //结束定时器任务
                    mCountDownTimer.cancel()
                    isRecording = false
                    recordingPath = mRecordingUtils.stopRecord()
                }
                if(mMediaPlayer?.isPlaying == true){
                    mMediaPlayer?.stop()
                    mMediaPlayer?.release()
                    mMediaPlayer = null
                }
                //初始化状态
                tv_recording.text = "开始录音"
                tv_voice_time.text = "0s"
                progress.progress = 0
                // The file is deleted after stopRecord has supplied its path, so a recording cut
                // short by reset is removed too.
                FileUtils.delete(recordingPath)
                recordingPath = ""
                recordingUrl = ""
                iv_reset.setImageResource(R.mipmap.ic_voice_reset_gray)
                iv_done.setImageResource(R.mipmap.ic_voice_done_gray)

            }
        }
    }

    /**
     * 录音用倒计时,总长度为 80s
     */
    private var mCountDownTimer: CountDownTimer = object : CountDownTimer(
            80 * 1000L, 80) {

        // Ticks every 80 ms over 80000 ms. With 55300 ms left, recordingTime = 80 - 55 = 25 s
        // through integer division, and progress = 24700.
        override fun onTick(millisUntilFinished: Long) {
            //已录音时长
            recordingTime = 80 - millisUntilFinished / 1000
            progress.progress = (80 * 1000 - millisUntilFinished).toInt()
            tv_voice_time.text = "${recordingTime}s"
        }

        // At 80 s the recording stops by itself. recordingTime is set to the full 80 because the
        // last tick can report less.
        override fun onFinish() {
            //录制完成
            isRecording = false
            //停止录音，获取录音存储地址
            recordingPath = mRecordingUtils.stopRecord()
            recordingTime = 80
            tv_recording.text = "录音结束，点击试听录音"
            iv_reset.setImageResource(R.mipmap.ic_voice_reset)
            iv_done.setImageResource(R.mipmap.ic_voice_done)
        }
    }

    /**
     * 判断输入
     */
    private fun isInputEmpty(): Boolean {
        // Returns true only when a start page is entered, recording has stopped and a local file
        // exists. Each failed check shows its own toast.
        if(et_page.text.isNullOrBlank()){
            "请输入起始页码".toast()
        }else if(isRecording){
           "请结束录音".toast()
        }else if(!recordingPath.isBlank()){
            return true
        }else{
           "请开始录音".toast()
        }
        return false
    }

    /**
     * 初始化参数
     */
    private fun initParams(): HttpParams {
        // Used only in new mode, where mData is non-null. recordingUrl must already hold the
        // uploaded URL, so this runs from onUploadVoiceSuccess.
        val httpParams = HttpParams()
        httpParams.put("pagination", et_page.text.toString())
        httpParams.put("goods_id", mData!!.goods_id)
        httpParams.put("sound_time", recordingTime)
        httpParams.put("url", recordingUrl)
        return httpParams
    }

    /**
     * 请求权限
     */
    private fun requestPermission(){
        // Needs both storage and microphone access. Recording and the timer start only once both
        // are granted.
        AndPermission.with(this)
                .runtime()
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
                .rationale(RuntimeRationale())
                .onGranted {
                    //已获得权限，开始录音
                    isRecording = mRecordingUtils.startRecord()
                    // startRecord reports whether the recorder started, and the timer runs only in
                    // that case, so recordingTime never counts a recording that failed to start.
                    if (isRecording) {
                        //开启定时器任务
                        mCountDownTimer.start()
                        //设置录音按钮内容
                        tv_recording.text = "结束录音"
                    } else {
                        //录音失败
                        "录音失败，请重试".toast()
                    }
                }
                .onDenied { permissions ->
                    AndPermission.hasAlwaysDeniedPermission(this, permissions)
                }
                .start()
    }


    /**
     * 上传录音成功，创建或编辑有声朗读
     */
    override fun onUploadVoiceSuccess(data: String) {
        // The local path is cleared so later playback uses the uploaded URL. In edit mode a second
        // Done then just closes the page.
        recordingPath = ""
        recordingUrl = data
        // The bean that configData set decides between creating an entry and editing one.
        if(mData != null)
            mMinuteReadAloudPresenter.minuteReadAloud(initParams())
        else if(mEditData != null){
            // The edit request sends the entry id, the new recording URL as content, and the
            // duration in seconds.
            val httpParams = HttpParams()
            httpParams.put("dynamic_id", mEditData!!.dynamic_id)
            httpParams.put("content", recordingUrl)
            httpParams.put("sound_time", recordingTime)
            mMinuteReadAloudPresenter.edit(httpParams)
        }
    }

    /**
     * 书籍详情的获取
     */
    override fun onData(data: SimpleBookBean) {
        //书本页数
        tv_page_num.text = "书籍页数：${data.max_page}页"
    }

    override fun onMinuteReadAloudSuccess(data:Int) {
        // Closes the loading dialog opened on Done and opens the result screen with the returned
        // value and TYPE 1.
        hideLoading()
        startActivity(Intent(this, SignInResultActivity::class.java).putExtra(Constant.DATA, data).putExtra(Constant.TYPE, 1))
    }

    override fun onEditSuccess(msg: String) {
        // Shows the server message and closes the page.
        hideLoading()
        msg.toast()
        finish()
    }

    /**
     * 释放播放音乐资源
     */
    override fun onPause() {
        // Stopping and releasing the player here keeps audio from playing in the background. The
        // next tap builds a new player.
        super.onPause()
        if (mMediaPlayer != null) {
            mMediaPlayer?.stop()
            mMediaPlayer?.release()
            mMediaPlayer = null
        }
    }


}
