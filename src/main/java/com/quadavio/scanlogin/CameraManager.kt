/*
 * Runs a back-camera QR scanner inside the DialogFragment that CameraProxy supplies. It lazily
 * creates a PreviewView, checks or requests the CAMERA permission, and then binds a Preview and an
 * ImageAnalysis use case to the host's view lifecycle. Each analyzed frame goes to an ML Kit
 * scanner limited to QR codes. The first code found is kept only if it lies inside
 * proxy.filterBoxArray, and it is then reported as onSuccess or onFilter depending on
 * proxy.filterUrlFormat. Callers must call getCameraPreviewView and init before start, and release
 * tears everything down.
 */
package com.quadavio.scanlogin

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.hardware.camera2.CameraAccessException
import android.net.Uri
import android.provider.Settings
import android.util.Size
import android.widget.FrameLayout
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.core.resolutionselector.AspectRatioStrategy
import androidx.camera.core.resolutionselector.ResolutionSelector
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import java.math.BigDecimal
import java.math.RoundingMode

class CameraManager(
    private val proxy: CameraProxy
) {
    companion object {
        /**
         * onRequestPermissionsResult ignores any result whose request code differs from this one.
         */
        private const val CAMERA_PERMISSION_REQUEST_CODE = 1383
        private const val TAG = "CameraLink"
        private const val PERMISSION_NAME = Manifest.permission.CAMERA
    }

    /**
     * Assigned only by init. processImage uses it without a check, so init must run before any
     * frame is analyzed. release checks isInitialized before closing it.
     */
    private lateinit var barcodeScanner: BarcodeScanner
    /**
     * Created once by getPreviewView and reused after that. startAfterPermissionGranted reports a
     * failure if it is still null.
     */
    private var previewView: PreviewView? = null
    private var preview: Preview? = null
    /**
     * Stays null until bindCameraUseCases runs, so pauseAnalysis and resumeAnalysis do nothing
     * before the camera is bound.
     */
    private var imageAnalysis: ImageAnalysis? = null

    fun getCameraPreviewView(): FrameLayout {
        return getPreviewView()
    }

    /**
     * The ids are enum ordinals. An unknown id falls back to a default, so scaleType 99 gives
     * FILL_CENTER.
     */
    fun getCameraPreviewView(scaleType: Int, implementationMode: Int): FrameLayout {
        return getPreviewView().apply {
            this.scaleType = getScaleTypeFromId(scaleType)
            this.implementationMode = getImplementationModeFromId(implementationMode)
        }
    }

    fun init(from: String) {
        log("startAnalysis $from")
        barcodeScanner = BarcodeScanning.getClient(
            // 只需要识别二维码
            BarcodeScannerOptions.Builder()
                .setBarcodeFormats(Barcode.FORMAT_QR_CODE)
                .build()
        )
    }

    fun release(from: String) {
        log("stopAnalysis $from")
        try {
            // get() blocks until the provider is ready. Any exception from this call or from the
            // later steps is logged rather than rethrown.
            ProcessCameraProvider.getInstance(proxy.cameraHost.requireContext().applicationContext).get().unbindAll()
            preview?.setSurfaceProvider(null)
            imageAnalysis?.clearAnalyzer()
            if (::barcodeScanner.isInitialized) {
                barcodeScanner.close()
            }
        } catch (th: Throwable) {
            error("onDestroy", th)
        }
    }

    fun pauseAnalysis(from: String) {
        log("pauseAnalysis $from")
        // Frames stop reaching processImage, but the camera stays bound and the preview keeps
        // running. resumeAnalysis attaches the analyzer again.
        imageAnalysis?.clearAnalyzer()
    }

    @SuppressLint("UnsafeOptInUsageError")
    fun resumeAnalysis(from: String) {
        log("resumeAnalysis $from")
        imageAnalysis?.let { analysis ->
            analysis.clearAnalyzer()
            // The analyzer runs on the main executor, so processImage and its ML Kit listeners run
            // on the main thread.
            analysis.setAnalyzer(ContextCompat.getMainExecutor(proxy.cameraHost.requireContext())) { imageProxy ->
                processImage(imageProxy)
            }
        }
    }

    fun start(from: String) {
        log("start $from")
        // Both branches wait for the proxy hook. If the proxy never calls onNext, neither the
        // request nor the camera start happens.
        if (isGranted()) {
            proxy.doWorkBeforeStartAnalysis(object : ProxyNextCallback {
                override fun onNext() {
                    startAfterPermissionGranted("init grant")
                }
            })
        } else {
            proxy.doWorkBeforeRequest(object : ProxyNextCallback {
                override fun onNext() {
                    requestPermission()
                }
            })
        }
    }

    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        if (requestCode != CAMERA_PERMISSION_REQUEST_CODE) {
            log("onRequestPermissionsResult failed by not target code:$requestCode")
            return
        }
        // Only the first entry of each array is checked, because only CAMERA is ever requested.
        if (permissions.isEmpty()) {
            log("onRequestPermissionsResult failed by permissions empty")
            return
        }
        if (grantResults.isEmpty()) {
            log("onRequestPermissionsResult failed by grantResults empty")
            return
        }
        if (permissions[0] != PERMISSION_NAME) {
            log("onRequestPermissionsResult failed by permission is not CAMERA")
            return
        }
        val isGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED
        // The proxy is told the outcome before the code branches on it.
        proxy.onPermissionRequestEnd(isGranted)
        if (isGranted) {
            proxy.doWorkBeforeStartAnalysis(object : ProxyNextCallback {
                override fun onNext() {
                    startAfterPermissionGranted("request grant")
                }
            })
        } else {
            // Right after a denial, a false rationale flag is treated as "don't ask again". In
            // that case only the system settings page can grant the permission.
            if (isPermissionDeniedPermanently()) { // 已经被永久拒绝了
                openPermissionSetting()
                // 处理被永久拒绝了
                proxy.doWorkWhenJumpToAppSettingPage()
            } else { // 未被永久拒绝
                // 处理仅仅拒绝掉而已还可以再请求的情况
                proxy.doWorkAfterPermissionDenied(object : ProxyNextCallback {
                    override fun onNext() {
                        requestPermission()
                    }
                })
            }
        }
    }

    private fun openPermissionSetting() {
        // Without an attached activity, the settings page is not opened.
        val activity = proxy.cameraHost.activity ?: return
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            .apply {
                data = Uri.fromParts("package", activity.packageName, null)
            }
            .takeIf {
                // The intent starts only if some activity resolves it. A failure from
                // startActivity is logged and not rethrown.
                it.resolveActivity(activity.packageManager) != null
            }
            ?.runCatching {
                activity.startActivity(this)
            }
            ?.onFailure { th ->
                error("openPermissionSetting exception", th)
            }
    }

    private fun getScaleTypeFromId(id: Int): PreviewView.ScaleType {
        return PreviewView.ScaleType.values().firstOrNull { it.ordinal == id }
            ?: PreviewView.ScaleType.FILL_CENTER
    }

    private fun getImplementationModeFromId(id: Int): PreviewView.ImplementationMode {
        return PreviewView.ImplementationMode.values().firstOrNull { it.ordinal == id }
            ?: PreviewView.ImplementationMode.PERFORMANCE
    }

    private fun getPreviewView(): PreviewView {
        if (previewView == null) {
            // requireContext throws if the host fragment is not attached.
            previewView = PreviewView(proxy.cameraHost.requireContext())
        }
        return previewView!!
    }

    private fun requestPermission() {
        proxy.onPermissionRequestStart()
        proxy.cameraHost.requestPermissions(
            arrayOf(PERMISSION_NAME),
            CAMERA_PERMISSION_REQUEST_CODE
        )
    }

    private fun isPermissionDeniedPermanently(): Boolean {
        return !proxy.cameraHost.shouldShowRequestPermissionRationale(PERMISSION_NAME)
    }

    private fun isGranted(): Boolean {
        return ContextCompat.checkSelfPermission(
            proxy.cameraHost.requireContext(), PERMISSION_NAME
        ) == PackageManager.PERMISSION_GRANTED
    }

    private fun startAfterPermissionGranted(from: String) {
        // previewView is null when getCameraPreviewView was never called. This is reported through
        // onFailed instead of throwing.
        if (previewView == null) {
            log("startAnalysis failed by previewView null")
            proxy.cameraScanResultCallback.onFailed("startAnalysis failed by previewView null", null)
            return
        }
        val context = proxy.cameraHost.requireContext()
        log("startAnalysis $from")
        // The listener runs on the main executor once the provider future completes.
        ProcessCameraProvider.getInstance(context.applicationContext).apply {
            addListener({
                runCatching {
                    // bindCameraUseCases reports its own failures, so this onFailure mostly sees
                    // failures from get().
                    bindCameraUseCases(get(), previewView!!.surfaceProvider)
                }.onFailure { th ->
                    error("cameraProviderFuture.addListener exception", th)
                    proxy.cameraScanResultCallback.onFailed("cameraProviderFuture.addListener exception", th)
                }
            }, ContextCompat.getMainExecutor(context))
        }
    }

    private fun bindCameraUseCases(
        cameraProvider: ProcessCameraProvider,
        surfaceProvider: Preview.SurfaceProvider
    ) {
        runCatching {
            // Prefers 16:9 and falls back automatically when the device lacks it.
            preview = Preview.Builder()
                .setResolutionSelector(
                    ResolutionSelector.Builder()
                        .setAspectRatioStrategy(AspectRatioStrategy.RATIO_16_9_FALLBACK_AUTO_STRATEGY)
                        .build()
                )
                .build()
                .apply {
                    setSurfaceProvider(surfaceProvider)
                }
            // YUV_420_888 frames feed InputImage.fromMediaImage. With KEEP_ONLY_LATEST, newer
            // frames replace older ones while a frame is still open, and processImage keeps each
            // frame open until ML Kit finishes.
            imageAnalysis = ImageAnalysis.Builder()
                .setTargetResolution(Size(1280, 720))
                .setOutputImageFormat(ImageAnalysis.OUTPUT_IMAGE_FORMAT_YUV_420_888)
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .build()
            // The analyzer is attached before binding, so the first frames after binding are
            // analyzed.
            resumeAnalysis("init")
            // Clearing earlier bindings keeps a repeated start from stacking duplicate use cases.
            cameraProvider.unbindAll()
            // CameraX starts and stops the camera as the host's view lifecycle changes.
            cameraProvider.bindToLifecycle(
                proxy.cameraHost.viewLifecycleOwner,
                CameraSelector.DEFAULT_BACK_CAMERA,
                preview,
                imageAnalysis
            )
        }.onFailure { th ->
            error("bindCameraUseCases exception", th)
            proxy.cameraScanResultCallback.onFailed("bindCameraUseCases exception", th)
        }
    }

    fun isEveryThingOk(): Boolean {
        // Only the permission is checked. Camera hardware is not checked here.
        return isGranted()
    }

    private fun hasCameraDevice(context: Context): Boolean {
        try {
            val cameraService: android.hardware.camera2.CameraManager =
                context.getSystemService(Context.CAMERA_SERVICE) as android.hardware.camera2.CameraManager
            cameraService.cameraIdList.also { ids ->
                ids.forEach {
                    log("id:$it")
                }
                // An empty id list gives false even though the camera feature flag was reported.
                return ids.isNotEmpty()
            }
        } catch (e: CameraAccessException) {
            error("hasCameraDevice", e)
            return false
        }
    }

    private fun canUseCamera(context: Context): Boolean {
        // The feature flag is checked first, and the camera service is queried only when the flag
        // is present.
        return if (!context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            log("canUseCamera false by hardware")
            false
        } else {
            val hasCameraDevice: Boolean = hasCameraDevice(context)
            log("canUseCamera hasCameraDevice:$hasCameraDevice")
            hasCameraDevice
        }
    }

    @SuppressLint("UnsafeOptInUsageError")
    private fun processImage(imageProxy: ImageProxy) {
        log("processImage")
        // The frame is closed at once so CameraX can deliver the next one.
        if (imageProxy.image == null) {
            imageProxy.close()
            return
        }

        val mediaImage: android.media.Image = imageProxy.image!!
        // Passing the rotation lets ML Kit detect on the upright image, so boundingBox is in
        // rotated coordinates. isInScanRect swaps width and height to match.
        val image = InputImage.fromMediaImage(mediaImage, imageProxy.imageInfo.rotationDegrees)

        // Detection is asynchronous. Closing only in onComplete keeps mediaImage valid until ML
        // Kit is done, whether detection succeeds or fails.
        barcodeScanner.process(image)
            .addOnSuccessListener { barcodes ->
                // 取返回结果的第一个有效二维码
                barcodes.firstOrNull()?.also { barcode ->
                    val resultStr: String = barcode.rawValue ?: ""
                    // Codes outside the scan rectangle are dropped without any callback.
                    if (isInScanRect(barcode.boundingBox, imageProxy)) {
                        // A null rawValue became "". filterUrlFormat rejects it, so it is reported
                        // through onFilter.
                        if (filterUrlFormat(resultStr)) {
                            proxy.cameraScanResultCallback.onSuccess(resultStr)
                        } else {
                            proxy.cameraScanResultCallback.onFilter(resultStr)
                        }
                    }
                }
            }
            .addOnFailureListener { th ->
                error("barcodeScanner addOnFailureListener", th)
            }
            .addOnCompleteListener {
                imageProxy.close()
            }
    }

    private fun filterUrlFormat(url: String?): Boolean {
        // 这里筛选一下url是否以指定格式开头
        return proxy.filterUrlFormat.isNotEmpty() && url != null && url.isNotEmpty() && url.startsWith(
            proxy.filterUrlFormat
        )
    }

    private fun isInScanRect(
        rect: Rect?,
        imageProxy: ImageProxy,
    ): Boolean {
        if (rect == null) {
            return false
        }
        val filterBoxArray = proxy.filterBoxArray
        //防护
        val isFilterArrayValid = filterBoxArray.size == 4 && filterBoxArray.all { it > 0 }
        if (!isFilterArrayValid) {
            log("isInScanRect success by isFilterArrayValid")
            return true
        }
        //识别到的二维码区域的宽高比例
        val isRotated = imageProxy.imageInfo.rotationDegrees % 180 != 0
        val frameWidth = if (isRotated) imageProxy.height else imageProxy.width
        val frameHeight = if (isRotated) imageProxy.width else imageProxy.height
        // For example, a 1280x720 frame rotated 90 degrees gives a frameWidth of 720. A rect.left
        // of 180 then gives a leftRatio of 0.25.
        val leftRatio: Float = divide(rect.left, frameWidth)
        val rightRatio: Float = divide(rect.right, frameWidth)
        val topRatio: Float = divide(rect.top, frameHeight)
        val bottomRatio: Float = divide(rect.bottom, frameHeight)

        //判断二维码区域是否合适
        if (leftRatio < filterBoxArray[0]) {
            log("isInScanRect failed by left")
            return false
        }
        if (rightRatio > filterBoxArray[2]) {
            log("isInScanRect failed by right")
            return false
        }
        if (topRatio < filterBoxArray[1]) {
            log("isInScanRect failed by top")
            return false
        }
        if (bottomRatio > filterBoxArray[3]) {
            log("isInScanRect failed by bottom")
            return false
        }
        return true
    }

    /**
     * Rounds HALF_UP to 2 decimals. For example, 333 / 1280 = 0.26015 gives 0.26. A zero divisor
     * makes BigDecimal.divide throw ArithmeticException.
     */
    private fun divide(dividend: Int, divisor: Int): Float {
        return BigDecimal(dividend)
            .divide(BigDecimal(divisor), 2, RoundingMode.HALF_UP)
            .setScale(2, RoundingMode.HALF_UP)
            .toFloat()
    }

    private fun error(msg: String, th: Throwable) {
        // All messages carry the CameraLink tag.
        proxy.logger.error(TAG, msg, th)
    }

    private fun log(msg: String) {
        proxy.logger.log(TAG, msg)
    }
}
