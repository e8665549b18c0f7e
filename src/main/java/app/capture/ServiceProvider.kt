/*
 * Picks the bitmap capturer for a capture request from a device capability profile that is
 * computed once and cached on the config. q maps the profile's preferred method to the lazily
 * built ScreenCapturer or a new SurfaceControlFallbackCapture. It falls back to a new
 * LegacyViewCapturer whenever that choice is null.
 */
package app.capture

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.util.Size
import app.capture2.LegacyViewCapturer
import app.capture2.ScreenCapturer
import app.capture.OrchestratorConfig as CaptureSettings
import app.telemetry.Telemetry

/**
 * Provides the capture components of the layered capture stack and the device capability profile,
 * which is computed once and cached on the config.
 */
class ServiceProvider(
	private val config: CaptureContextCache,
	private val telemetry: Telemetry,
	private val captureSettings: CaptureSettings
) {

	/** The screen capturer, built on first use (OcclusionManager stops its worker at release only if it was built). */
	@JvmField
	val f: Lazy<ScreenCapturer?> = lazy { getScreenCapturer() }

	/**
	 * Returns null below API 26, and q then falls through to the legacy capturer.
	 */
	fun getScreenCapturer(): ScreenCapturer? {
		return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			ScreenCapturer(telemetry, captureSettings)
		} else null
	}

	/** The capturer for [request]'s API level: the device profile's preferred method, else the legacy View.draw capturer. */
	fun q(request: FrameCaptureRequest): BitmapProcessor = when {
		// Requests targeting below API 26 skip the profile entirely.
		request.targetApi < Build.VERSION_CODES.O -> null
		else -> when (getCaptureCapabilityProfile().optimalCaptureMethod) {
			// f.value is null on devices below API 26, so PIXEL_COPY there also ends in the legacy
			// capturer.
			CaptureMethod.PIXEL_COPY -> f.value
			CaptureMethod.SURFACE_CONTROL_EXPERIMENTAL -> getSurfaceControlCapture()
			CaptureMethod.LEGACY_DRAW -> null
		}
	} ?: getLegacyViewCapture()

	fun getLegacyViewCapture(): LegacyViewCapturer {
		return LegacyViewCapturer(telemetry)
	}

	fun getSurfaceControlCapture(): SurfaceControlFallbackCapture {
		return SurfaceControlFallbackCapture()
	}

	/**
	 * Only the first call per config does the work; it stores the result on
	 * config.capabilityProfile, which every later call returns as is.
	 */
	fun getCaptureCapabilityProfile(): CaptureCapabilityProfile {
		config.capabilityProfile?.let { return it }
		val displayMetrics = config.context.resources.displayMetrics
		val activityManager = config.context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
		val memoryInfo = ActivityManager.MemoryInfo().apply { activityManager.getMemoryInfo(this) }
		// availableMemoryMB is taken from MemoryInfo.totalMem, the device's total RAM, converted
		// to megabytes.
		val systemInfo = DeviceSystemInfo(
			androidVersion = Build.VERSION.SDK_INT,
			manufacturer = Build.MANUFACTURER,
			model = Build.MODEL,
			availableMemoryMB = memoryInfo.totalMem / (1024 * 1024),
			screenDensity = displayMetrics.density,
			screenResolution = Size(displayMetrics.widthPixels, displayMetrics.heightPixels)
		)
		val supportsPixelCopy = config.supportsPixelCopy()
		// getOrPut stores false under "surfacecontrol" when the flag is absent, so this can add an
		// entry to featureFlags.
		val supportsSurfaceControl = config.featureFlags.getOrPut("surfacecontrol") { false }
		val supportsHardwareAcceleration = config.supportsHardwareAcceleration()
		// Example for a 1080x2400 display: largest side 2400 picks 4096, which is below 4800 and
		// is raised to 4800. The result is Size(min(4800, 2160), min(4800, 4800)) = 2160x4800. If
		// this block throws, 4096x4096 is used.
		val maxBitmapSize = try {
			val metrics = config.context.resources.displayMetrics
			var maxTextureSize = 4096
			try {
				val screenMetrics = config.context.resources.displayMetrics
				val largestSide = maxOf(screenMetrics.widthPixels, screenMetrics.heightPixels)
				maxTextureSize = when {
					largestSide >= 3000 -> 8192
					largestSide >= 2000 -> 4096
					largestSide >= 1500 -> 2048
					else -> 1024
				}
				if (maxTextureSize < largestSide * 2) maxTextureSize = largestSide * 2
			} catch (_: Exception) {}
			Size(minOf(maxTextureSize, metrics.widthPixels * 2), minOf(maxTextureSize, metrics.heightPixels * 2))
		} catch (_: Exception) {
			Size(4096, 4096)
		}
		val preferredCapture = if (config.supportsPixelCopy()) {
			CaptureMethod.PIXEL_COPY
		} else if (config.featureFlags.getOrPut("surfacecontrol") { false }) {
			CaptureMethod.SURFACE_CONTROL_EXPERIMENTAL
		} else {
			CaptureMethod.LEGACY_DRAW
		}
		val quirks = arrayListOf<DeviceQuirk>()
		// Only the first matching manufacturer branch applies. A Samsung Galaxy model on API 28
		// gets the hardware layer and PixelCopy delay quirks here, and the Samsung check below
		// also adds SURFACE_VIEW_CAPTURE_FAILURE.
		when {
			systemInfo.manufacturer.equals("samsung", ignoreCase = true) -> {
				if (systemInfo.androidVersion in 26..28) quirks.add(DeviceQuirk.SAMSUNG_HARDWARE_LAYER_ISSUE)
				if (systemInfo.model.lowercase().contains("galaxy")) quirks.add(DeviceQuirk.SAMSUNG_PIXELCOPY_DELAY)
			}
			systemInfo.manufacturer.equals("Google", ignoreCase = true) -> {
				if (systemInfo.model.contains("Pixel", ignoreCase = true) && systemInfo.androidVersion == 26) {
					quirks.add(DeviceQuirk.PIXEL_COPY_TIMEOUT)
				}
			}
			systemInfo.manufacturer.lowercase() in listOf("xiaomi", "redmi", "poco") -> {
				quirks.add(DeviceQuirk.XIAOMI_SCREENSHOT_RESTRICTION)
				if (systemInfo.androidVersion >= 29) quirks.add(DeviceQuirk.MIUI_PERMISSION_OVERLAY)
			}
			systemInfo.manufacturer.equals("HUAWEI", ignoreCase = true) -> {
				quirks.add(DeviceQuirk.HUAWEI_GPU_RENDERING_ISSUE)
				if (systemInfo.androidVersion >= 28) quirks.add(DeviceQuirk.EMUI_SECURE_WINDOW)
			}
			systemInfo.manufacturer.equals("OnePlus", ignoreCase = true) -> {
				if (systemInfo.androidVersion >= 26) quirks.add(DeviceQuirk.ONEPLUS_CANVAS_CORRUPTION)
			}
			systemInfo.manufacturer.lowercase() in listOf("oppo", "realme", "vivo") -> {
				quirks.add(DeviceQuirk.COLOR_OS_OVERLAY_RESTRICTION)
			}
		}
		if (systemInfo.androidVersion >= 31) quirks.add(DeviceQuirk.COMPOSE_RENDERING_DELAY)
		if (systemInfo.manufacturer.equals("samsung", ignoreCase = true) && systemInfo.androidVersion <= 28) quirks.add(DeviceQuirk.SURFACE_VIEW_CAPTURE_FAILURE)
		// A low-RAM device gets both memory quirks; a memoryClass under 128 alone adds only
		// HIGH_MEMORY_PRESSURE.
		if (activityManager.isLowRamDevice || activityManager.memoryClass < 128) quirks.add(DeviceQuirk.HIGH_MEMORY_PRESSURE)
		if (activityManager.isLowRamDevice) quirks.add(DeviceQuirk.LOW_RAM_DEVICE)
		try {
			val hardware = Build.HARDWARE.lowercase()
			val board = Build.BOARD.lowercase()
			// These are plain substring tests, so any hardware or board name containing "mt" adds
			// the quirk.
			if (hardware.contains("mt") || board.contains("mt") || hardware.contains("mediatek") || board.contains("mediatek")) {
				quirks.add(DeviceQuirk.MEDIATEK_BITMAP_ALLOCATION)
			}
		} catch (_: Exception) {}
		// Matches exact API levels only (26, 29, 30, 31); API 31 also got COMPOSE_RENDERING_DELAY
		// above.
		when (systemInfo.androidVersion) {
			Build.VERSION_CODES.O -> quirks.add(DeviceQuirk.ANDROID_O_PIXELCOPY_BUGS)
			Build.VERSION_CODES.Q -> quirks.add(DeviceQuirk.ANDROID_Q_SCOPED_STORAGE)
			Build.VERSION_CODES.R, Build.VERSION_CODES.S -> quirks.add(DeviceQuirk.ANDROID_R_PRIVACY_CHANGES)
		}
		val performanceProfile = calculateOptimalSettings()
		val profile = CaptureCapabilityProfile(
			supportsPixelCopy = supportsPixelCopy,
			supportsSurfaceControl = supportsSurfaceControl,
			supportsHardwareAcceleration = supportsHardwareAcceleration,
			maxBitmapSize = maxBitmapSize,
			optimalCaptureMethod = preferredCapture,
			knownQuirks = quirks,
			performanceCharacteristics = performanceProfile
		)
		config.capabilityProfile = profile
		return profile
	}

	/**
	 * Called on each uncached profile build; it queries ActivityManager and the config's support
	 * checks again on its own.
	 */
	fun calculateOptimalSettings(): PerformanceProfile {
		val activityManager = config.context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
		val memoryClass = activityManager.memoryClass
		val isLowMemory = activityManager.isLowRamDevice
		// PixelCopy support is checked first, so a device with both PixelCopy and hardware
		// acceleration gets 25.
		val targetFps = when {
			config.supportsPixelCopy() -> 25L
			config.supportsHardwareAcceleration() -> 35L
			else -> 60L
		}
		// Low-RAM status wins over memoryClass: a low-RAM device with memoryClass 256 still gets
		// 10.
		val compressionQuality = when {
			isLowMemory -> 10f
			memoryClass < 128 -> 12f
			memoryClass < 256 -> 15f
			else -> 20f
		}
		// A quarter of the memory class, capped at 50: memoryClass 128 gives 32, and 256 gives 64,
		// which is capped to 50.
		val cacheCapacity = minOf(memoryClass / 4, 50)
		val memoryThreshold = if (config.supportsHardwareAcceleration()) 25f else 45f
		// Arguments are positional; the fourth is true unless the device reports low RAM.
		return PerformanceProfile(
			targetFps,
			cacheCapacity,
			memoryThreshold,
			!isLowMemory,
			compressionQuality
		)
	}
}
