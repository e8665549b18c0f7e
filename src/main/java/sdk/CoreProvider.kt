/*
 * Gathers process-wide SDK objects behind static accessors. These are the app component, a
 * volatile encoder slot that stays null until assigned, two five-level quality tables and one
 * upload tracker created when the object first loads.
 */
package sdk

import app.core.SessionRegistry
import app.session.AppComponent
import app.session.UploadStateTracker

/**
 * Static side of the SDK core: the app component holding the settings, the encoder choice, the
 * video-quality presets (index = quality level - 1) and the upload file tracker.
 */
internal object CoreProvider {
    @JvmStatic
    fun core(): AppComponent = AppComponent.getInstance()

    @JvmField
    @Volatile
    var encoderSettings: SessionRegistry? = null

    /**
     * Quality level 3 on a phone maps to index 2, which is half the display width at 8 fps.
     * Tablets record a smaller share at the same frame rates.
     */
    @JvmField
    val qualityConfigMobile = arrayOf(
        QualityPreset(0.3f, 3),
        QualityPreset(0.4f, 5),
        QualityPreset(0.5f, 8),
        QualityPreset(0.6f, 10),
        QualityPreset(0.75f, 15),
    )

    @JvmField
    val qualityConfigTabletBase = arrayOf(
        QualityPreset(0.25f, 3),
        QualityPreset(0.3f, 5),
        QualityPreset(0.4f, 8),
        QualityPreset(0.5f, 10),
        QualityPreset(0.6f, 15),
    )

    private val tracker = UploadStateTracker()

    @JvmStatic
    fun fileTracker(): UploadStateTracker = tracker
}

/** One video-quality level: the share of the display width recorded and the frame rate. */
internal class QualityPreset(@JvmField val scaleFactor: Float, @JvmField val fps: Int)
