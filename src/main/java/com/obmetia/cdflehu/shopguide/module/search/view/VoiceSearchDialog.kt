/*
 * Shows a bottom dialog that records microphone audio, streams it to the NativeNui speech
 * recognizer, shows partial and final transcripts, and passes confirmed text to a callback set by
 * the caller. onCreate builds a worker HandlerThread and an AudioRecord. initView binds the views,
 * then initializes the SDK, applies the recognition parameters and starts a dialog on the worker
 * thread. After that the SDK drives everything through callbacks: it opens, pauses and closes the
 * recorder, pulls PCM audio, and reports sentence start, partial results and sentence end, which
 * post view changes to the main thread. onDestroy quits the thread and releases the SDK and
 * recorder off the main thread.
 */
package com.obmetia.cdflehu.shopguide.module.search.view

import android.graphics.drawable.AnimationDrawable
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.alibaba.idst.nui.AsrResult
import com.alibaba.idst.nui.CommonUtils
import com.alibaba.idst.nui.Constants
import com.alibaba.idst.nui.INativeNuiCallback
import com.alibaba.idst.nui.KwsResult
import com.alibaba.idst.nui.NativeNui
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.base.util.ApolloConfigUtils
import com.obmetia.cdflehu.base.util.BaseAppUtils
import com.obmetia.cdflehu.base.util.getLastClickTime
import com.obmetia.cdflehu.base.util.setLastClickTime
import com.obmetia.cdflehu.base.widget.dialog.BaseDialogFragment
import com.obmetia.cdflehu.shopguide.R
import com.obmetia.cdflehu.shopguide.module.search.bean.VoiceEntity
import com.google.gson.Gson
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

/**
 * token is written into the SDK init parameters inside initView, so it must be set before the
 * dialog is shown.
 */
class VoiceSearchDialog(var token: String) : BaseDialogFragment(), INativeNuiCallback {
    private val TAG = "VoiceSearchDialog"
    private val layoutId = R.layout.search_voice_dialog

    //音频录制器
    private var mAudioRecorder: AudioRecord? = null
    /**
     * The handler runs startDialog and stopDialog on this worker thread. Both are lateinit and
     * assigned in onCreate, so calling startDialog before onCreate throws.
     */
    private lateinit var mHanderThread: HandlerThread
    private lateinit var mHandler: Handler
    /**
     * At 16 kHz mono 16-bit PCM, 640 bytes is 320 samples, or 20 ms. The recorder buffer of 640 *
     * 4 = 2560 bytes holds 80 ms.
     */
    private val WAVE_FRAM_SIZE = 640
    private val SAMPLE_RATE = 16000
    private val nuiInstance = NativeNui()
    /**
     * Set to true only when initialize returns 0.
     */
    private var mInit: Boolean = false

    private var imgAnimation: ImageView? = null
    private var viewHint: ConstraintLayout? = null
    private var viewContent: ConstraintLayout? = null
    private var btnConfirm: Button? = null
    private var tvSearchHint: TextView? = null
    internal var tvContent: TextView? = null
    private var tvReVoice: TextView? = null
    private var animationDrawable: AnimationDrawable? = null

    /**
     * Invoked with the recognized text when the user confirms, and only if that text is non-empty.
     */
    internal var mVoiceSearchCallBack: ((String) -> Unit)? = null
    /**
     * Returns this so the call can be chained after the constructor.
     */
    fun setVoiceSearchCallBack(callback: (String) -> Unit): VoiceSearchDialog {
        this.mVoiceSearchCallBack = callback
        return this
    }

    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun setDialogStyle(): Int {
        return R.style.BaseBottomDialogStyle
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //初始化音频工作线程
        mHanderThread = HandlerThread("process_thread")
        mHanderThread.start()
        mHandler = Handler(mHanderThread.looper)
        //创建音频对象
        mAudioRecorder = AudioRecord(
            MediaRecorder.AudioSource.DEFAULT,
            SAMPLE_RATE,
            AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT,
            WAVE_FRAM_SIZE * 4
        )
    }

    /**
     * Returns 1 if the directory already exists, 0 if mkdirs created it, and -1 if mkdirs failed.
     * doInt ignores the result.
     */
    private fun createDir(dirPath: String): Int {
        val file = File(dirPath)
        if (file.exists()) {
            return 1
        }
        return if (file.mkdirs()) {
            0
        } else -1
    }

    /**
     * Binds the views from mRootView and then calls doInt, so recognition starts as soon as the
     * views are wired.
     */
    override fun initView() {
        super.initView()
        imgAnimation = mRootView?.findViewById(R.id.imgAnimation)
        viewHint = mRootView?.findViewById(R.id.viewHint)
        viewContent = mRootView?.findViewById(R.id.viewContent)
        tvSearchHint = mRootView?.findViewById(R.id.tvSearchHint)
        tvContent = mRootView?.findViewById(R.id.tvContent)
        btnConfirm = mRootView?.findViewById(R.id.btnConfirm)
        tvReVoice = mRootView?.findViewById(R.id.tvReVoice)
        mRootView?.findViewById<TextView>(R.id.tvVoiceHint)?.text =
            ApolloConfigUtils.getApolloConfig(context)?.voiceHint
        // The cast accepts null, but a background of any other drawable type would throw
        // ClassCastException.
        animationDrawable = imgAnimation?.background as AnimationDrawable?
        mRootView?.findViewById<ImageView>(R.id.tvClose)?.setOnClickListener {
            dismiss()
        }
        btnConfirm?.let { button ->
            button.setOnClickListener {
                // ignore repeated taps within 800 ms
                val currentTimeMillis = System.currentTimeMillis()
                // Example: taps at 1000 ms and 1500 ms are 500 apart, which is not more than 800,
                // so the second tap is ignored and its time is not recorded.
                if (currentTimeMillis - getLastClickTime(button) > 800L || button is Checkable) {
                    setLastClickTime(button, currentTimeMillis)
                    // The dialog is dismissed first, but the text is still read from tvContent
                    // afterwards, because the view object is still held in the field.
                    dismiss()
                    val content = tvContent?.text.toString()
                    if (content.isNotEmpty()) {
                        mVoiceSearchCallBack?.let {
                            it(content)
                        }
                    }
                }
            }
        }
        tvReVoice?.setOnClickListener {
            audioRecordStart()
        }
        doInt()
    }

    private fun doInt() {
        // The model workspace path and the per-run debug directory both go into genInitParams.
        val workpath = CommonUtils.getModelPath(activity)
        Log.i(TAG, "use workspace $workpath")

        // The timestamp suffix gives each run its own debug directory.
        var debugPath = activity?.getExternalCacheDir()?.getAbsolutePath() + "/debug_" + System.currentTimeMillis();
        createDir(debugPath)
        CommonUtils.copyAssetsData(context)//将assets中的资源复制到本地

        //初始化SDK
        var ret =
            nuiInstance.initialize(
                this,
                genInitParams(workpath, debugPath),
                Constants.LogLevel.LOG_LEVEL_VERBOSE,
                true
            )
        Log.i(TAG, "result = $ret")
        if (ret == 0) {
            mInit = true;
        }
        // Recognition parameters are applied after initialize and before the first startDialog.
        nuiInstance.setParams(genParams())
        startDialog()
    }

    private fun startDialog() {
        // A delay of 0 still queues the call on the worker thread, so startDialog never blocks the
        // UI thread. The empty string is passed as the second argument.
        mHandler.postDelayed(Runnable {
            val ret = nuiInstance.startDialog(Constants.VadMode.TYPE_P2T, "")
            Log.i(TAG, "start done with $ret")
        }, 0)
    }

    private fun stopDialog() {
        //结束对话
        mHandler.post(Runnable { nuiInstance.stopDialog() })
    }

    /**
     * Builds the JSON string for initialize. If a JSONException occurs, it returns an empty
     * string. The sample_rate value matches SAMPLE_RATE given to AudioRecord.
     */
    private fun genInitParams(workpath: String?, debugpath: String?): String {
        var str = ""
        try {
            val parameter = JSONObject()
            parameter.put("app_key", "YOUR_APP_KEY")
            parameter.put("token", token)
            parameter.put("url", "wss://nls-gateway.cn-shanghai.aliyuncs.com:443/ws/v1")
            parameter.put("device_id", UserManager.serialNo)
            parameter.put("workspace", workpath)
            parameter.put("debug_path", debugpath)
            parameter.put("sample_rate", "16000")
            parameter.put("format", "opus")
            str = parameter.toString()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return str
    }

    /**
     * Builds the JSON passed to setParams. nls_config is nested as an object under its own key. On
     * JSONException an empty string is returned.
     */
    private fun genParams(): String {
        var str = ""
        try {
            //nls_config 参数配置
            val nls_config = JSONObject()
            nls_config.put("enable_intermediate_result", true)
            nls_config.put("enable_voice_detection", true)
            nls_config.put("max_sentence_silence", 1100)

            val parameter = JSONObject()
            parameter.put("nls_config", nls_config)
            parameter.put("service_type", 4)
            str = parameter.toString()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return str
    }

    /**
     * Dispatches SDK events. A sentence start switches to the listening animation, a partial
     * result updates the text live, and an error stops the dialog. A sentence end stops the dialog
     * and then shows the final text. Each view change is posted to the main thread by the helpers,
     * and any exception thrown here is swallowed.
     */
    override fun onNuiEventCallback(
        nuiEvent: Constants.NuiEvent?,
        resultCode: Int,
        arg2: Int,
        kwsResult: KwsResult?,
        asrResult: AsrResult?
    ) {
        Log.i(TAG, "event=$nuiEvent$resultCode$arg2${asrResult?.asrResult}${kwsResult?.type}")
        try {
            if (Constants.NuiEvent.EVENT_ASR_PARTIAL_RESULT == nuiEvent) {
                textAudioRecording(asrResult?.asrResult)
            } else if (Constants.NuiEvent.EVENT_ASR_ERROR == nuiEvent) {
                stopDialog()
            } else if(Constants.NuiEvent.EVENT_SENTENCE_START == nuiEvent){
                audioRecording()
            }else if(Constants.NuiEvent.EVENT_SENTENCE_END == nuiEvent){
                stopDialog()
                audioRecordClose(asrResult?.asrResult)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Fills the SDK's buffer from the recorder and returns the number of bytes read. It returns -1
     * when the recorder is not initialized, for example after release. It returns 0 when an
     * exception is caught, such as the !! on a recorder that onDestroy already set to null.
     */
    override fun onNuiNeedAudioData(buffer: ByteArray, len: Int): Int {
        var audioData = 0
        try {
            if (mAudioRecorder!!.state != AudioRecord.STATE_INITIALIZED) return -1
            audioData = mAudioRecorder!!.read(buffer, 0, len)
        } catch (ex: java.lang.Exception) {
        }
        return audioData
    }

    /**
     * Maps SDK audio states onto the recorder: OPEN starts recording, PAUSE stops it, and CLOSE
     * releases it. After release, AudioRecord reports STATE_UNINITIALIZED, so
     * onNuiAudioStateChanged and onNuiNeedAudioData must stay consistent.
     */
    override fun onNuiAudioStateChanged(nuiAudioState: Constants.AudioState?) {
        Log.i(TAG, "onNuiAudioStateChanged")
        if (nuiAudioState == Constants.AudioState.STATE_OPEN) {
            Log.i(TAG, "audio recorder start")
            try {
                mAudioRecorder?.startRecording()
                Log.i(TAG, "audio recorder start done")
            } catch (e: java.lang.Exception) {
            }

        } else if (nuiAudioState == Constants.AudioState.STATE_CLOSE) {
            Log.i(TAG, "audio recorder close")
            try {
                mAudioRecorder?.release()
            } catch (e: java.lang.Exception) {
            }
        } else if (nuiAudioState == Constants.AudioState.STATE_PAUSE) {
            Log.i(TAG, "audio recorder pause")
            try {
                mAudioRecorder?.stop()
            } catch (e: java.lang.Exception) {
            }

        }
    }

    override fun onNuiAudioRMSChanged(vol: Float) {
    }

    override fun onNuiVprEventCallback(nuiVprEvent: Constants.NuiVprEvent?) {
        Log.i(TAG, "onNuiVprEventCallback event $nuiVprEvent")
    }

    /**
     * Runs on a click in the main thread. It restores the hint layout, hides the result buttons
     * and clears the old text before a new dialog starts.
     */
    private fun audioRecordStart() {
        viewHint?.visibility = View.VISIBLE
        viewContent?.visibility = View.GONE
        btnConfirm?.visibility = View.GONE
        tvReVoice?.visibility = View.GONE
        tvContent?.text = ""
        startDialog()
    }

    private fun audioRecording() {
        // The visibility check means repeated sentence-start events do not restart the animation
        // while it is already showing.
        if (imgAnimation?.visibility == View.GONE) {
            BaseAppUtils.runOnUiThread {
                // Events can arrive after the dialog is dismissed, so views are only touched while
                // the fragment is still added.
                if (isAdded) {
                    imgAnimation?.visibility = View.VISIBLE
                    animationDrawable?.start()
                    viewHint?.visibility = View.GONE
                    viewContent?.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Shows the final transcript. It stops the animation if it is running, switches to the result
     * layout and reveals the confirm and re-record buttons.
     */
    private fun audioRecordClose(asrResult: String?) {
        BaseAppUtils.runOnUiThread {
            if (isAdded) {
                if (animationDrawable?.isRunning == true) {
                    animationDrawable?.stop()
                }
                viewHint?.visibility = View.GONE
                viewContent?.visibility = View.VISIBLE
                imgAnimation?.visibility = View.GONE

                tvSearchHint?.text = "你想搜的是"
                tvContent?.let {
                    // The SDK result string is parsed as JSON into VoiceEntity, and only
                    // payload.result is displayed.
                    val voiceEntity = Gson().fromJson(asrResult, VoiceEntity::class.java)
                    tvContent?.text = voiceEntity.payload?.result
                }
                btnConfirm?.visibility = View.VISIBLE
                tvReVoice?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Handles partial results. It writes the same payload.result field into tvContent each time,
     * so the text grows as recognition progresses, while the hint shows the recognizing label.
     */
    private fun textAudioRecording(asrResult: String?) {
        BaseAppUtils.runOnUiThread {
            if (isAdded) {
                tvSearchHint?.text = "正在识别…"
                tvContent?.let {
                    val voiceEntity = Gson().fromJson(asrResult, VoiceEntity::class.java)
                    tvContent?.text = voiceEntity.payload?.result
                }
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // quitSafely lets start and stop runnables that are already queued finish before the
        // looper ends.
        mHanderThread.quitSafely()
        // SDK and recorder release run on an IO coroutine so they do not block the main thread.
        // runCatching swallows failures from either release.
        CoroutineScope(Dispatchers.IO).launch {
            runCatching {
                nuiInstance.release()
                mAudioRecorder?.release()
                mAudioRecorder = null
            }
        }
    }

    /**
     * Anchors the dialog to the bottom of the screen.
     */
    override fun setGravity(): Int {
        return Gravity.BOTTOM
    }

    override fun setMaxHeightPercent(): Float {
        return -1f
    }
}
