/*
 * Runs a camera screen with two modes: taking a product photo for image search, and scanning a
 * one-dimensional barcode to look the product up. Tab index 0 binds preview, capture and an
 * analysis use case through startCamera, while any other index binds preview plus a barcode
 * analyzer through bindCameraUseCases. The analyzer's listener sends a decoded code to
 * searchBarCode, and the isLoadFinished flag stops further codes until the request and a
 * three-second pause end. A photo is taken when the shutter animation finishes, is shown with
 * Glide, and is then passed to the search page. Gallery picks come back in onActivityResult and
 * are routed by currIndex.
 */
package com.obmetia.cdflehu.base.ui.photo

import com.obmetia.cdflehu.base.constants.SourceFromConstants
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.util.Size
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.Toast
import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraControl
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.core.SurfaceOrientedMeteringPointFactory
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.obmetia.cdflehu.barscan.DecodeFormatManager
import com.obmetia.cdflehu.barscan.PreviewTouchListener
import com.obmetia.cdflehu.barscan.ScanCodeAnalyzer
import com.obmetia.cdflehu.barscan.ScanCodeConfig
import com.obmetia.cdflehu.barscan.ScanCodeModel
import com.obmetia.cdflehu.barscan.iface.OnScancodeListener
import com.obmetia.cdflehu.barscan.view.ScanNormalView
import com.obmetia.cdflehu.barscan.view.base.BaseScanView
import com.obmetia.cdflehu.base.R
import com.obmetia.cdflehu.base.router.Navigation
import com.obmetia.cdflehu.base.track.CommonTrackUtil
import com.obmetia.cdflehu.base.util.PictureDirectoryUtil
import com.obmetia.cdflehu.base.util.showToast
import com.obmetia.cdflehu.base.view.BaseActivity
import com.obmetia.cdflehu.network.RetrofitFactory
import com.obmetia.cdflehu.network.api.NetBaseApiService
import com.obmetia.cdflehu.network.api.SearchBarCodeReq
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.gyf.immersionbar.ImmersionBar
import com.permissionx.guolindev.PermissionX
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlinx.android.synthetic.main.camerax_activity.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * Reached through the router path below. Several lateinit camera fields are assigned only after
 * barcode mode has bound the camera.
 */
@Route(path = "/common/camerax")
class CameraXActivity : BaseActivity() {

    /**
     * Built in onWindowFocusChanged, after take_photo has been measured, because its pivot uses
     * the button's width and height.
     */
    private var animation: Animation? = null//拍照动画

    /**
     * Single thread that runs the barcode analyzer; it is shut down in onDestroy.
     */
    private lateinit var cameraExecutor: ExecutorService

    override fun getLayoutId(): Int = R.layout.camerax_activity

    /**
     * Created on the first call to addScanView and reused after that, so it stays null until
     * barcode mode first opens. Every use is therefore a null-safe call.
     */
    var baseScanView: BaseScanView? = null  //扫条形码view

    /**
     * Its directory name builds picDir, and its tempFilePrefix starts every generated fileName.
     */
    private var photoConfig: PhotoConfig? = null //拍照配置

    /**
     * Assigned only after a successful bind in bindCameraUseCases; zoom and cameraFocus depend on
     * it.
     */
    lateinit var cameraControl: CameraControl

    /**
     * Set by startCamera. takePhoto returns at once while it is still null.
     */
    private var imageCapture: ImageCapture? = null

    /**
     * Replaced by a new instance each time either mode rebinds the camera.
     */
    private var imageAnalyzer: ImageAnalysis? = null

    private lateinit var camera: Camera

    /**
     * Back camera used by bindCameraUseCases; startCamera declares its own local with the same
     * value.
     */
    private val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA

    private lateinit var preview: Preview

    /**
     * Computed in bindCameraUseCases. It serves both as the target resolution for barcode mode and
     * as the coordinate space for tap-to-focus.
     */
    private lateinit var scanSize: Size

    /**
     * Built once here and handed to every ScanCodeAnalyzer that getCameraAnalyzer creates.
     */
    private lateinit var scModel: ScanCodeModel

    /**
     * Source of the live zoom state read by the pinch handler.
     */
    private lateinit var mCameraInfo: CameraInfo

    /**
     * Selected tab: 0 is photo mode and anything else is barcode mode. It also decides how gallery
     * results and onResume behave.
     */
    var currIndex: Int = 0 //当前页数下标

    /**
     * Folder the captured jpg is written to; it is also forwarded as a string to the search page.
     */
    var picDir: String? = null   //图片保存目录

    /**
     * Sets up shared state and opens in photo mode to match currIndex 0. cameraExecutor must exist
     * before barcode mode builds its analyzer.
     */
    override fun initView() {
        super.initView()
        // Audio is off for the in-page scanner; the same builder in startScan turns it on.
        scModel = ScanCodeConfig.create(this)
            .setStyle(1002)
            .setPlayAudio(false)
            .setScanMode(2)
        photoConfig = PhotoConfig(true, File.separator + "search", "pic_")
        picDir = PictureDirectoryUtil.makePictureDirectory(this, photoConfig?.myDirName)
        // Initialize our background executor
        cameraExecutor = Executors.newSingleThreadExecutor()

        // Posted so the camera binds after viewFinder is laid out and its surfaceProvider can back
        // the preview.
        viewFinder.post {
            startCamera()
        }
        imgBack.setOnClickListener {
            finish()
        }
        // Storage permission is requested on every tap, and the picker opens only when all of it
        // is granted. Because the request is asynchronous, the tracking call below fires straight
        // away.
        gallery_button.setOnClickListener {
            PermissionX.init(this)
                .permissions(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
                .request { allGranted, _, _ ->
                    if (allGranted) {
                        doPickPhoto()
                    } else {
                        "请先至设置打开读写手机存储权限".showToast(this, Toast.LENGTH_LONG)
                    }
                }
            CommonTrackUtil.trackCameraPage(this,"AlbumClick")
        }
        // The tap does not capture directly. It plays the shrink animation, and onAnimationEnd
        // calls takePhoto.
        take_photo.setOnClickListener {
            CommonTrackUtil.trackCameraPage(this,"TakePicClick")
            take_photo.startAnimation(animation)
        }
        // selectList[0] is the newly selected tab. A mode switch happens only when the tab really
        // changes: with currIndex 0, tapping tab 1 calls initSearchBarCode and sets currIndex to
        // 1, and tapping tab 1 again is a reselect that is ignored.
        tabLayout?.configTabLayoutConfig {
            setOnSelectIndexChange { _, selectList, reselect, _ ->
                val index = selectList[0]
                if (!reselect && currIndex != index) {
                    when (index) {
                        0 -> {
                            initTakePhoto()
                        }
                        else -> {
                            initSearchBarCode()
                        }
                    }
                    currIndex = index
                }
            }
        }


    }

    /**
     * 拍照界面
     */
    fun initTakePhoto() {
        // startCamera calls unbindAll, which drops the barcode use cases, and binds imageCapture
        // again.
        viewFinder.post {
            startCamera()
        }
        tvNotice.text = "对准商品的正面拍摄"
        scan_photo_lottie.visibility = View.VISIBLE
        scan_photo_lottie.playAnimation()
        camera_capture_button.visibility = View.VISIBLE
        // The scan overlay is hidden and paused but kept, so addScanView can reuse it.
        baseScanView?.visibility = View.GONE
        baseScanView?.pauseAnim()
    }


    /**
     * 扫码界面
     */
    fun initSearchBarCode() {
        // Posted so viewFinder.display and measuredWidth are ready. addScanView below runs first
        // and synchronously, so baseScanView exists by the time the analyzer reads its scan rect.
        viewFinder.post {
            bindCameraUseCases()
        }
        tvNotice.text = "对准商品的条形码进行识别"
        scan_photo_lottie.visibility = View.INVISIBLE
        scan_photo_lottie.cancelAnimation()
        camera_capture_button.visibility = View.INVISIBLE
        addScanView()
        CommonTrackUtil.trackCameraPage(this,"BarcodeClick")
    }



    /**
     * 扫条形码网络请求
     */
    fun searchBarCode(code: String) {
        // Runs in lifecycleScope on the main thread. Callers show loading and hide the overlay
        // first. isLoadFinished goes back to true only after the three-second delay: if a code is
        // seen at 0 s and the reply arrives at 1 s, new codes are accepted from about 4 s.
        lifecycleScope.launch {
            try {
                val baseApiService: NetBaseApiService =
                    RetrofitFactory.instance.create(NetBaseApiService::class.java)
                val req = SearchBarCodeReq(code)
                val resp = baseApiService.searchBarCode(req)
                // After navigating, the scan view is not restored here. onResume shows it again when
                // the user returns to this page in scan mode.
                if (resp.responseHead?.isSuccess == true){
                    hideDefaultLoading()
                    if (!resp.goodsID.isNullOrEmpty()) {
                        Navigation.toGoodsDetailPage(resp.goodsID!!)
                    } else if (!resp.keyWord.isNullOrEmpty()) {
                        Navigation.toSearchResultPage(
                            resp.keyWord!!, SourceFromConstants.SOURCE_FROM_SEARCH_BAR_CODE, "3", "", "", "", "", "", "", "搜索词"
                        )
                    } else {
                        baseScanView?.startAnim()
                        baseScanView?.visibility = View.VISIBLE
                    }
                    // Keeps isLoadFinished false a while longer, so the same barcode is not sent
                    // again right away.
                    delay(3000)
                }else {
                    hideDefaultLoading()
                    baseScanView?.startAnim()
                    baseScanView?.visibility = View.VISIBLE
                    if (!resp.responseHead?.resultMessage.isNullOrEmpty()) resp.responseHead?.resultMessage.toString()
                        .showToast(this@CameraXActivity)
                    delay(3000)
                }
                isLoadFinished = true
            } catch (e: Throwable) {
                hideDefaultLoading()
                e.printStackTrace()
                baseScanView?.startAnim()
                baseScanView?.visibility = View.VISIBLE
                "网络异常，请稍后再试".showToast(this@CameraXActivity)
                delay(3000)
                isLoadFinished = true
            }
        }
    }


    /**
     * Counterpart to the navigation branches of searchBarCode: in barcode mode the overlay is
     * shown and animated again whenever the page resumes.
     */
    override fun onResume() {
        super.onResume()
        if (currIndex != 0) {
            baseScanView?.visibility = View.VISIBLE
            baseScanView?.startAnim()
        }
    }

    /**
     * 添加扫码控件
     */
    private fun addScanView() {
        // The first call adds a full-size ScanNormalView to container. Later calls only restart
        // the animation and show the existing view.
        if (baseScanView == null) {
            val scanView = ScanNormalView(this)
            baseScanView = scanView
            val layoutParams =
                ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.MATCH_PARENT
                )
            scanView.layoutParams = layoutParams
            container?.addView(scanView)
        } else {
            baseScanView?.startAnim()
            baseScanView?.visibility = View.VISIBLE
        }
    }

    /**
     * Builds a scanner config with audio on and starts it against this same activity class.
     */
    private fun startScan() {
        val options = ScanCodeConfig.create(this)
            .setStyle(1002)
            .setPlayAudio(true)
            .setScanMode(2)
            .buidler()
        options.start(this@CameraXActivity::class.java)
    }


    /**
     * Lets content draw under a transparent status bar with light icons, over a black navigation
     * bar.
     */
    override fun initStatusBar() {
        ImmersionBar.with(this).apply {
            fitsSystemWindows(false)
            statusBarColor(R.color.transparent)
            navigationBarColor(R.color.color_000000)
            statusBarDarkFont(false)
        }.init()
    }

    /**
     * Rebuilds the animation on each focus gain, by which time take_photo has its real size.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        if (hasFocus) {
            initAnimation()
        }
    }

    private fun initAnimation() {
        // Scales from full size to half on both axes, pivoting on the button centre in pixels. A
        // 120×120 button pivots at (60, 60) and shrinks to 60×60 over 200 ms. fillAfter keeps it
        // shrunk until clearAnimation.
        animation = ScaleAnimation(
            1.0f,
            0.5f,
            1.0f,
            0.5f,
            take_photo.width / 2.0f,
            take_photo.height / 2.0f
        ).apply {
            duration = 200
            fillAfter = true
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {

                }

                // Capture starts only once the shrink ends; clearAnimation returns the button to
                // full size.
                override fun onAnimationEnd(animation: Animation) {
                    takePhoto()
                    take_photo.clearAnimation()
                }

                override fun onAnimationRepeat(animation: Animation) {

                }
            })
        }
    }

    /**
     * Gate shared by the analyzer listener and the searchBarCode coroutine. true means a new
     * barcode may start a lookup.
     */
    var isLoadFinished: Boolean = true
    /**
     * Most recent generated image name, set by takePhoto and by the gallery path, and forwarded to
     * the search page.
     */
    var fileName: String = ""
    private fun takePhoto() {
        // Get a stable reference of the modifiable image capture use case
        val imageCapture = imageCapture ?: return

        // Prefix plus current milliseconds plus .jpg; with prefix pic_ and a clock value of 12345
        // this gives pic_12345.jpg inside picDir.
        fileName =  photoConfig?.tempFilePrefix + System.currentTimeMillis() +
                ".jpg"//图片名
        // Create output file to hold the image
        val photoFile = File(picDir, fileName)

        // Setup image capture metadata
        val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile).build()

        // Setup image capture listener which is triggered after photo has
        // been taken
        imageCapture.takePicture(
            outputOptions,
            ContextCompat.getMainExecutor(this),
            object : ImageCapture.OnImageSavedCallback {
                // A failed capture only hides the loading indicator; the user stays on the camera
                // screen.
                override fun onError(exc: ImageCaptureException) {
                    hideDefaultLoading()
                }

                // Runs on the main executor, so views can be changed here. The preview is hidden
                // and the still photo is shown in its place.
                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    take_photo.clearAnimation()
                    scan_photo_lottie.cancelAnimation()
                    previewGroup.visibility = View.GONE
                    goodsPhoto.visibility = View.VISIBLE
                    val savedUri: Uri? = output.savedUri
                    // Falls back to a file Uri built from photoFile when CameraX reports no
                    // savedUri.
                    val uri = savedUri ?: Uri.fromFile(photoFile)
                    // Navigation waits until Glide has the image ready, so the captured photo is
                    // on screen before leaving. Returning false leaves Glide's normal handling in
                    // place.
                    Glide.with(this@CameraXActivity).load(photoFile).addListener(object :
                        RequestListener<Drawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>?,
                            isFirstResource: Boolean,
                        ): Boolean {
                            hideDefaultLoading()
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any?,
                            target: Target<Drawable>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean,
                        ): Boolean {
                            // Sends the file path, its Uri, the folder and the name. finish() then
                            // removes the camera page from the back stack.
                            Navigation.toSearchResultPage(
                                "",
                                SourceFromConstants.SOURCE_FROM_SEARCH_TITLE_CAMERA,
                                "camera",
                                "",
                                "",
                                photoFile.absolutePath,
                                uri.toString(),
                                picDir.toString(),
                                fileName,
                                "搜图"
                            )
                            finish()
                            return false
                        }
                    }).into(goodsPhoto)
                }
            })
    }

    /**
     * Create some initial states and bind its lifecycle to the activity lifecycle.
     */
    private fun startCamera() {
        // Photo-mode binding: preview, capture and an ImageAnalysis that has no analyzer set here.
        // It does not assign camera, cameraControl or scanSize.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)

        // The listener runs on the main executor once the provider future completes, so get()
        // returns without waiting.
        cameraProviderFuture.addListener({
            // Used to bind the lifecycle of cameras to the lifecycle owner
            val cameraProvider: ProcessCameraProvider = cameraProviderFuture.get()

            // Preview
            val preview = Preview.Builder()
                .build()
                .also {
                    it.setSurfaceProvider(viewFinder.surfaceProvider)
                }
            imageCapture = ImageCapture.Builder().build()

            // Select back camera as a default
            val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA

            //图片分析
            imageAnalyzer = ImageAnalysis.Builder()
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .build()
            // unbindAll clears whatever barcode mode bound. A bind failure is only logged, which
            // leaves the screen without a preview.
            try {
                // Unbind use cases before rebinding
                cameraProvider.unbindAll()

                // Bind use cases to camera
                cameraProvider.bindToLifecycle(
                    this, cameraSelector, preview, imageCapture, imageAnalyzer
                )

            } catch (exc: Exception) {
                Log.e(TAG, "Use case binding failed", exc)
            }
        }, ContextCompat.getMainExecutor(this))
    }

    private fun doPickPhoto() {
        val intent: Intent = if (Build.VERSION.SDK_INT < 19) {
            Intent(Intent.ACTION_GET_CONTENT)
                .apply { type = "image/*" }

        } else {
            Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            )
        }
        startActivityForResult(intent, REQUEST_IMAGE_GET)
    }

    /**
     * Only OK results for REQUEST_IMAGE_GET are handled; any other result code is only logged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            resultCode == Activity.RESULT_OK -> when (requestCode) {
                REQUEST_IMAGE_GET -> try {
                    // A result with no Uri is silently ignored.
                    val imageUri = data?.data ?: return
                    // In photo mode the picked Uri goes straight to the search page with an empty
                    // file path and a freshly generated fileName.
                    if (currIndex == 0) {
                        fileName =  photoConfig?.tempFilePrefix + System.currentTimeMillis() +
                                ".jpg"//图片名
                        Navigation.toSearchResultPage(
                            "", SourceFromConstants.SOURCE_FROM_SEARCH_TITLE_CAMERA, "", "", "", "",
                            imageUri.toString(),
                            picDir.toString(),
                            fileName,
                            "搜图"
                        )
                    } else {
                        // In barcode mode the picked image is decoded. A non-empty code follows
                        // the same loading path as a live scan, and an empty one shows a toast.
                        val scanResult = ScanCodeConfig.scanningImage(this, imageUri)
                        if (!scanResult.isNullOrEmpty()) {
                            showDefaultLoading()
                            baseScanView?.pauseAnim()
                            baseScanView?.visibility = View.GONE
                            searchBarCode(scanResult)
                        } else {
                            "未能识别到条形码，请重新选图试试".showToast(this)
                        }
                    }
                } catch (e: Exception) {
                    // Decode or navigation exceptions are printed and otherwise ignored.
                    e.printStackTrace()
                }
            }
            else -> {
                try {
                    Log.e(TAG, "result = ${resultCode},request = $requestCode")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Barcode-mode binding. Halving the screen metrics keeps the ratio unchanged. On a 1080×2340
     * screen the ratio is 2.17, which is nearer 16:9 (difference 0.39) than 4:3 (0.83), so with a
     * measured width of 1080 scanSize becomes 1080×1920.
     */
    private fun bindCameraUseCases() {
        val metrics = DisplayMetrics().also { viewFinder.display.getRealMetrics(it) }
        val screenAspectRatio =
            aspectRatio(metrics.widthPixels / 2, metrics.heightPixels / 2)
        // Set up the view finder use case to display camera preview
        val currentWidth: Int = viewFinder.measuredWidth
        val currentHeight: Int =
            (currentWidth.toDouble() * if (screenAspectRatio == AspectRatio.RATIO_16_9) 16.0 / 9.0 else 4.0 / 3.0).toInt()
        scanSize = Size(
            currentWidth, currentHeight
        )
        // Rotation is read now, on the main thread, and used when the use cases are built inside
        // the listener.
        val rotation = viewFinder.display.rotation
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)

        // Add a listener to the cameraProviderFuture. The first argument is a Runnable
        // containing the code that will run. The second argument is the Executor that will
        // run the code
        cameraProviderFuture.addListener({
            // Used to bind the lifecycle of cameras to the lifecycle owner
            val cameraProvider = cameraProviderFuture.get()

            // Build and bind the camera use cases
            preview = getCameraPreView(rotation)
            imageAnalyzer = getCameraAnalyzer(rotation)

            // Must unbind the use-cases before rebinding them
            cameraProvider.unbindAll()

            try {
                // Binds preview and analysis only, with no ImageCapture, so capturing a photo
                // needs startCamera to rebind.
                camera = cameraProvider.bindToLifecycle(
                    this, cameraSelector, preview, imageAnalyzer
                )
                preview.setSurfaceProvider(viewFinder.surfaceProvider)
                // These lateinit fields become valid only here. bindTouchListener must come after
                // them because it reads mCameraInfo.
                cameraControl = camera.cameraControl
                mCameraInfo = camera.cameraInfo
                bindTouchListener()
            } catch (exc: Exception) {
                Log.e(TAG, "Use case binding failed", exc)
            }
        }, ContextCompat.getMainExecutor(this))
    }


    /**
     * Preview sized to scanSize and rotated to match the display at bind time.
     */
    private fun getCameraPreView(rotation: Int): Preview {
        return Preview.Builder()
            .setTargetResolution(scanSize)
            .setTargetRotation(rotation)
            .build()
    }

    /**
     * The analyzer runs on cameraExecutor. The scan rect is read once, when the analyzer is built,
     * and is null if the overlay does not exist yet.
     */
    private fun getCameraAnalyzer(rotation: Int): ImageAnalysis {
        return ImageAnalysis.Builder()
            .setTargetResolution(scanSize)
            .setTargetRotation(rotation)
            .build().also {
                it.setAnalyzer(
                    cameraExecutor,
                    ScanCodeAnalyzer(
                        this,
                        scModel,
                        baseScanView?.getScanRect(),
                        object : OnScancodeListener {
                            override fun onBackCode(result: Result) {
                                // Only one-dimensional formats (type 0) are acted on, and only
                                // while no lookup is pending; two-dimensional codes are ignored
                                // without feedback.
                                if (getCodeType(result.barcodeFormat) == 0 && isLoadFinished) {
                                    if (!TextUtils.isEmpty(result.text)) {
                                        // The flag is cleared before anything else, so frames
                                        // arriving in the meantime are dropped until searchBarCode
                                        // sets it back.
                                        isLoadFinished = false
                                        // View work is posted to the UI thread because the
                                        // analyzer runs on cameraExecutor.
                                        runOnUiThread {
                                            showDefaultLoading()
                                            baseScanView?.visibility = View.GONE
                                            baseScanView?.pauseAnim()
                                        }
                                        // Safe to call from the analyzer thread, since the work is
                                        // launched into lifecycleScope.
                                        searchBarCode(result.text)
                                    } else {
                                        runOnUiThread {
                                            "识别失败，请重新对准拍摄".showToast(this@CameraXActivity)
                                        }
                                    }
                                }
                            }
                        }
                    )
                )
            }

    }

    /**
     * Pinch zoom multiplies the current ratio by the gesture delta: ratio 2.0 with delta 1.1 asks
     * for 2.2. If zoomState has no value yet, the gesture is ignored.
     */
    private fun bindTouchListener() {
        val zoomState = mCameraInfo.zoomState
        val previewTouchListener = PreviewTouchListener(this).apply {
            setCustomTouchListener(object : PreviewTouchListener.CustomTouchListener {
                override fun zoom(delta: Float) {
                    zoomState.value?.let {
                        val zoomRatio = it.zoomRatio
                        cameraControl.setZoomRatio(zoomRatio * delta)
                    }
                }

                override fun focus(pointX: Float, pointY: Float) {
                    cameraFocus(pointX, pointY)
                }

            })
        }
        viewFinder.setOnTouchListener(previewTouchListener)
    }

    /**
     * Tap coordinates are normalised against scanSize: with 1080×1920, a tap at (540, 960) meters
     * the centre. The action is autofocus only and cancels itself after 4 seconds.
     */
    fun cameraFocus(pointX: Float, pointY: Float) {
        val factory = SurfaceOrientedMeteringPointFactory(
            scanSize.width.toFloat(),
            scanSize.height.toFloat()
        )
        //获取对焦区域
        val autoFocusPoint = factory.createPoint(pointX, pointY)
        //聚焦
        val focusMeteringAction =
            FocusMeteringAction.Builder(autoFocusPoint, FocusMeteringAction.FLAG_AF)
                .setAutoCancelDuration(4, TimeUnit.SECONDS)
                .build()
        cameraControl.startFocusAndMetering(focusMeteringAction)
    }


    /**
     * 宽高比
     */
    private fun aspectRatio(width: Int, height: Int): Int {
        // Divides the long side by the short side and picks the nearer standard ratio, with ties
        // going to 4:3. A zero side divides to infinity, which picks 16:9.
        val previewRatio = max(width, height).toDouble() / min(width, height)
        return if (abs(previewRatio - RATIO_4_3_VALUE) <= abs(previewRatio - RATIO_16_9_VALUE)) {
            AspectRatio.RATIO_4_3
        } else AspectRatio.RATIO_16_9
    }

    /**
     * 获取类型
     */
    private fun getCodeType(format: BarcodeFormat): Int {
        // TWO_CODE is checked first, so a format in both sets counts as 1. Formats in neither set
        // give -1.
        return if (DecodeFormatManager.TWO_CODE.contains(format)) {
            //二维码
            1
        } else if (DecodeFormatManager.ONE_CODE.contains(format)) {
            //条形码
            0
        } else {
            -1
        }
    }


    /**
     * Shutting the executor down stops it taking new analysis work. Running animations are cleared
     * as well.
     */
    override fun onDestroy() {
        super.onDestroy()
        // stop analysis
        cameraExecutor.shutdown()
        take_photo.clearAnimation()
        scan_photo_lottie.cancelAnimation()
        baseScanView?.cancelAnim()
    }


    override fun setContentView() {
        setContentView(getLayoutId())
    }

    override fun getPageName(): String {
        return "camera_page"
    }

    companion object {
        private const val TAG = "CameraXBasic"
        private const val RATIO_4_3_VALUE = 4.0 / 3.0
        private const val RATIO_16_9_VALUE = 16.0 / 9.0
        /**
         * Request code that doPickPhoto sends and onActivityResult matches.
         */
        private const val REQUEST_IMAGE_GET = 0
    }
}
