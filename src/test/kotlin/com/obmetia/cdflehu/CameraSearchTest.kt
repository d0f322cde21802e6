/*
 * Drives the camera screen from the home tab along two search paths and checks the requests the
 * StandIn server records. openCamera does a cold start (splash, then main, then the home
 * fragment's camera icon) and returns the CameraXActivity it starts. scanMode picks the scan tab
 * and waits for the app's analyzer to be subscribed. scan then reads that analyzer and its
 * executor by reflection and hands it a frame built by frameOf, which paints an EAN-13 code into a
 * luminance plane. The gallery path registers the Gallery provider first, so the picked URI
 * resolves to a JPEG written into the cache dir.
 */
package com.obmetia.cdflehu

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Rect
import android.media.Image
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.impl.TagBundle
import androidx.camera.core.impl.utils.ExifData
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.zxing.BarcodeFormat
import com.google.zxing.oned.EAN13Writer
import com.obmetia.cdflehu.base.ui.photo.CameraXActivity
import com.obmetia.cdflehu.deal.module.goods.GoodsDetailActivity
import com.obmetia.cdflehu.module.main.MainActivity
import com.obmetia.cdflehu.module.splash.SplashActivity
import com.obmetia.cdflehu.shopguide.module.home.HomeFragment
import com.obmetia.cdflehu.shopguide.module.home.adapter.HomeGoodsAdapter
import com.obmetia.cdflehu.shopguide.module.search.SearchActivity
import java.io.File
import java.nio.ByteBuffer
import java.util.Base64
import java.util.concurrent.Executor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** The camera screen from the home tab; its bar-code analyzer and its gallery photo search, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = StandInApplication::class)
class CameraSearchTest {
    /**
     * A getter, so each use re-reads the Robolectric application, which is rebuilt for every test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun aScannedBarCodeOpensItsGoodsAndAnUnknownCodeOfTheBrandSearchesTheBrand() {
        val camera = scanMode(openCamera())
        scan(camera, "6905678000014")
        // The first scan of a known code must start the goods detail for goods 4, carried in the
        // goodsID extra.
        val detail = next()
        assertEquals(GoodsDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("4", detail.getStringExtra("goodsID"))

        // The code still in view is not sent again while the next page opens; after the pause a new one is.
        scan(camera, "6905678000014")
        // isLoadFinished marks the end of the pause after a handled code. The repeat scan just
        // before it falls inside the pause and must send nothing.
        StandIn.await { camera.isLoadFinished }
        // This code is not a known goods code but shares its brand prefix with the first, so the
        // screen falls back to a brand search and opens SearchActivity.
        scan(camera, "6905678000038")
        val results = start(SearchActivity::class.java)
        // The results list is read from the adapter of searchResultFragment's view. The !! needs
        // the fragment to be attached by the time the screen is returned.
        val goods = results.searchResultFragment!!.requireView().findViewById<RecyclerView>(R.id.rcyResult).adapter as HomeGoodsAdapter
        StandIn.await { goods.data.isNotEmpty() }
        assertEquals(listOf("4", "5"), goods.data.map { it.goodsID })
        // Three scans give two barCode requests: the first and the third. The one sent while
        // loading was dropped.
        assertEquals(2, StandIn.server.requests().count { it.path() == "/restapi/search/barCode" })
    }

    @Test
    fun aCodeTheShopDoesNotKnowIsToldAndScanningGoesOn() {
        val camera = scanMode(openCamera())
        scan(camera, "4800000000019")
        // An unknown code only raises the not-found toast, and the scan view stays on screen.
        StandIn.await { ShadowToast.getTextOfLatestToast() == "未找到该条形码对应的商品" }
        assertEquals(View.VISIBLE, camera.baseScanView!!.visibility)
        // Drains every started intent until nextStartedActivity returns null, so a detail or
        // search screen started at any point is caught.
        val started = generateSequence { shadowOf(app).nextStartedActivity }.map { it.component!!.className }.toList()
        assertTrue(started.toString(), started.none { it == GoodsDetailActivity::class.java.name || it == SearchActivity::class.java.name })
        // Waits for the pause to end, so the test finishes with scanning live again.
        StandIn.await { camera.isLoadFinished }
    }

    @Test
    fun aPicturePickedFromTheGalleryIsUploadedAndItsGoodsListed() {
        // Registers Gallery under the GALLERY authority. The content URI passed back at the pick
        // then resolves to the cached file.
        Robolectric.setupContentProvider(Gallery::class.java, GALLERY)
        val picture = File(app.cacheDir, "shelf.jpg")
        picture.outputStream().use {
            // A 480x640 solid-colour bitmap compressed to JPEG at quality 90. Only a decodable
            // JPEG is needed, not its content.
            Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(200, 40, 60)) }
                .compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        val camera = openCamera()
        // Storage permissions are granted before the tap, since the test expects the pick intent
        // to follow the tap directly.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        tap(camera.findViewById(R.id.gallery_button))
        val pick = shadowOf(camera).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // Answers the pick as the system would: RESULT_OK with the image's content URI as the
        // data.
        shadowOf(camera).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://$GALLERY/images/shelf.jpg")))

        val results = start(SearchActivity::class.java)
        val goods = results.searchResultFragment!!.requireView().findViewById<RecyclerView>(R.id.rcyResult).adapter as HomeGoodsAdapter
        StandIn.await { goods.data.isNotEmpty() }
        // Every goodsID across every sku of every seeded goods. The results only have to be a
        // subset of these, since which goods the picture matches is not fixed.
        val seedIds = StandIn.server.store().array("goods").flatMap { it.asJsonObject["skus"].asJsonArray }.map { it.asJsonObject["goodsID"].asString }
        assertTrue(seedIds.containsAll(goods.data.map { it.goodsID }))
        val upload = StandIn.server.requests().single { it.path() == "/restapi/search/pic" }.body()
        // Pulls imgBase64 out of the raw JSON body with a regex and decodes it. Then 0xFF masking
        // turns the signed bytes -1 and -40 into 255 and 216, the JPEG start-of-image marker FF
        // D8.
        val jpeg = Base64.getDecoder().decode(Regex("\"imgBase64\":\"([^\"]+)\"").find(upload)!!.groupValues[1])
        assertEquals(listOf(0xFF, 0xD8), jpeg.take(2).map { it.toInt() and 0xFF })
        // Retry on the results screen leads back to the camera screen.
        tap(results.findViewById(R.id.tvRetry))
        assertEquals(CameraXActivity::class.java.name, next().component!!.className)
    }

    /** The phone's gallery as the media provider answers the app: the file (_data) of a picture in the cache. */
    class Gallery : ContentProvider() {
        override fun onCreate() = true
        /**
         * Ignores projection, selection and order, and answers one row whose DATA column is the
         * cache file named by the URI's last segment. For .../images/shelf.jpg that is
         * cacheDir/shelf.jpg.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?) =
            MatrixCursor(arrayOf(MediaStore.Images.ImageColumns.DATA)).apply { addRow(arrayOf(File(context!!.cacheDir, uri.lastPathSegment!!).path)) }
        override fun getType(uri: Uri) = "image/jpeg"
        /**
         * Writes are no-ops; the app only reads this provider.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    /** The home tab's camera icon, with the camera permission granted, opens the camera screen. */
    private fun openCamera(): CameraXActivity {
        // The launcher intent is used so the splash runs as at a real cold start; its controller
        // is not kept.
        Robolectric.buildActivity(SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        val main: FragmentActivity = start(MainActivity::class.java)
        // MainActivity keeps its tab fragments under index tags, and the home tab is "0".
        val home = main.supportFragmentManager.findFragmentByTag("0") as HomeFragment
        // Camera permission is granted before the icon tap, so the tap goes straight to the camera
        // screen.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        tap(home.requireView().findViewById(R.id.imgCamera))
        return start(CameraXActivity::class.java)
    }

    /** The scan tab; waits until the camera's analysis has the app's analyzer. */
    private fun scanMode(camera: CameraXActivity): CameraXActivity {
        // The scan tab is the second child of tabLayout.
        tap(camera.findViewById<ViewGroup>(R.id.tabLayout).getChildAt(1))
        // The analyzer is attached asynchronously. analysis() can still be null, and the
        // subscribed analyzer unset, until the camera is bound.
        StandIn.await { analysis(camera)?.let { field(it, "mSubscribedAnalyzer") } != null }
        return camera
    }

    /** Hands a frame showing this EAN-13 code to the analyzer on the executor the screen gave the camera, as a frame arrives. */
    private fun scan(camera: CameraXActivity, code: String) {
        val analysis = analysis(camera)!!
        val analyzer = field(analysis, "mSubscribedAnalyzer") as ImageAnalysis.Analyzer
        // The executor may run the task on another thread, so the flag is awaited before scan
        // returns and the caller asserts.
        val done = java.util.concurrent.atomic.AtomicBoolean()
        (field(analysis, "mSubscribedAnalyzerExecutor") as Executor).execute { analyzer.analyze(frameOf(code)); done.set(true) }
        StandIn.await { done.get() }
    }

    /**
     * Reads the activity's imageAnalyzer field; it is nullable because it is empty until the
     * camera is bound.
     */
    private fun analysis(camera: CameraXActivity) = field(camera, "imageAnalyzer") as ImageAnalysis?

    private fun field(owner: Any, name: String): Any? =
        generateSequence<Class<*>>(owner.javaClass) { it.superclass }.firstNotNullOf { c -> c.declaredFields.find { it.name == name } }
            .apply { isAccessible = true }.get(owner)

    /** A 640x480 camera frame (the Y plane of YUV_420_888) whose bars, black on white, run from top to bottom. */
    private fun frameOf(code: String): ImageProxy {
        // A 640x480 frame. Only the Y plane matters, because frameOf supplies no chroma data.
        val w = 640
        val h = 480
        // A one-row BitMatrix at least 345 wide. Each set column is one dark bar stripe.
        val bars = EAN13Writer().encode(code, BarcodeFormat.EAN_13, 345, 1)
        // -1 is 0xFF, full luminance, so the frame starts all white.
        val luminance = ByteArray(w * h) { -1 }
        // Centres the code horizontally. At a width of 345, left = (640 - 345) / 2 = 147, so the
        // bars span x 147 to 491.
        val left = (w - bars.width) / 2
        // Copies row 0 of the matrix into all 480 rows as 0 (black), giving vertical bars that a
        // horizontal scan line crosses anywhere.
        for (y in 0 until h) for (x in 0 until bars.width) if (bars[x, 0]) luminance[y * w + left + x] = 0
        val plane = object : ImageProxy.PlaneProxy {
            // Row stride equals the width and pixel stride is 1, because the luminance bytes are
            // packed without padding.
            override fun getRowStride() = w
            override fun getPixelStride() = 1
            // A new wrap on each call, so every reader starts at position 0.
            override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(luminance)
        }
        val info = object : ImageInfo {
            override fun getTagBundle(): TagBundle = TagBundle.emptyBundle()
            override fun getTimestamp() = System.nanoTime()
            // Zero rotation, so the analyzer reads the bars across the frame as painted.
            override fun getRotationDegrees() = 0
            override fun populateExifData(exifBuilder: ExifData.Builder) {}
        }
        return object : ImageProxy {
            /**
             * Nothing to release: the frame owns no native image, and getImage returns null.
             */
            override fun close() {}
            override fun getCropRect() = Rect(0, 0, w, h)
            override fun setCropRect(rect: Rect?) {}
            override fun getFormat() = ImageFormat.YUV_420_888
            override fun getHeight() = h
            override fun getWidth() = w
            override fun getPlanes() = arrayOf<ImageProxy.PlaneProxy>(plane)
            override fun getImageInfo() = info
            override fun getImage(): Image? = null
        }
    }

    private companion object {
        /**
         * One authority serves both the provider registration and the picked URI, so the two must
         * match.
         */
        const val GALLERY = "com.obmetia.cdflehu.test.gallery"
    }
}
