/*
 * Encodes captured screen bitmaps into a video file along one of two paths chosen at start. With
 * crash_safe_video on, frames are converted to YUV, encoded and written as length-prefixed AVC
 * samples to a MediaWriter; otherwise they go to a FrameSequenceWriter on the config's file.
 * onComplete starts a run, onFailure feeds each FramePacket, onProgress or onStop finishes it, and
 * onStart releases the encoder. The running and released flags gate these calls, and every packet
 * is passed on to frameSink. Outcomes reach the listener set by onData.
 */
package app.session;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaFormat;

import com.uxcam.screenaction.log.Verbose;

import app.diagnostics.EncoderLogMessage;
import app.errors.RecordingException;
import app.lifecycle.ErrorLogMessage;
import app.mp4.FrameRecord;
import app.mp4.FrameSequenceWriter;
import helpers.StringLogMessage;
import app.recording.SessionRecorder;
import app.screenrecord.ScreenRecordingHelper;

import org.jcodec.common.model.ColorSpace;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.spi.AbstractInterruptibleChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class ScreenEncoder implements SessionCallback2 {
    /**
     * Optional. When non-null, each encodeFrameInternal call that passes the negative-time check
     * adds one to its frame count and its wall-clock time to the encode total.
     */
    public final EncodingTelemetry stats;
    public final SmoothScroller config;
    /**
     * Set once by onStart. Afterwards onComplete throws and incoming frames are skipped.
     */
    public final AtomicBoolean released = new AtomicBoolean(false);
    public final SessionCallback frameSink;
    /**
     * True from a successful onComplete switch until the next onStop. compareAndSet on it keeps a
     * start or a stop from running twice.
     */
    public final AtomicBoolean running = new AtomicBoolean(false);
    public SessionRecorder jpegEncoder = null;
    public ColorConverter converter = null;
    public PixelBuffer yuvFrame = null;
    public MediaWriter muxer = null;
    public FrameSequenceWriter freezeFrameWriter = null;
    /**
     * Counts frames handed to encodeFrameInternal in the current run. It is incremented before
     * encoding, so frames that later throw or are dropped still count; zero at stop means no
     * video.
     */
    public final AtomicInteger frameCount = new AtomicInteger(0);
    /**
     * Requested end time in microseconds, or -1 for none. initialize resets it and onProgress sets
     * it.
     */
    public final AtomicLong timeOffset = new AtomicLong(-1);
    /**
     * Scratch output buffer for the encoder, allocated at 4 MiB on the crash-safe path and cleared
     * before each frame.
     */
    public ByteBuffer inputBuffer = null;
    /**
     * Refilled for every frame, together with ppsBuffers. Only the first entry of each list is
     * used, and only when the format is first sent.
     */
    public final ArrayList spsBuffers = new ArrayList();
    public final ArrayList ppsBuffers = new ArrayList();
    /**
     * Makes sure the muxer gets its MediaFormat once per run, taken from the first encoded frame.
     */
    public boolean formatSent = false;
    public ScreenRecordingHelper listener = null;

    public ScreenEncoder(SmoothScroller config, SessionCallback frameSink, EncodingTelemetry stats) {
        new AtomicBoolean(false);
        this.config = config;
        this.frameSink = frameSink;
        this.stats = stats;
    }

    /**
     * Encodes one frame through whichever writer initialize created, then adds the call's time to
     * stats.
     */
    public final void encodeFrameInternal(FramePacket framePacket, Bitmap bitmap) throws IOException {
        Buffer nextNalUnit;
        long currentTimeMillis = System.currentTimeMillis();
        long captureTimeMs = framePacket.captureTimeRelativeMs;
        // Negative capture times are dropped before any writer or telemetry is touched. Zero is
        // allowed.
        if (captureTimeMs < 0) {
            HashMap map = new HashMap();
            String event = "[ #event# ]".replace("#event#", "Encoder Frame Dropped");
            map.put("site_of_error", "JCodecEncoder::encodeFrameInternal()");
            map.put("reason", "FramePacket arrived with negative captureTimeRelativeMs");
            HashUtils.reportWarning(event, map);
            return;
        }
        if (this.muxer != null) {
            SessionRecorder sessionRecorder = this.jpegEncoder;
            // All three crash-safe members must exist. If the converter lookup found nothing,
            // frames are skipped here but are still counted and timed.
            if (sessionRecorder != null && this.converter != null && this.inputBuffer != null) {
                PixelBuffer pixels = HashUtils.toPixelBuffer(bitmap);
                // The YUV frame is sized from the first bitmap and reused for every later
                // conversion in the run.
                if (this.yuvFrame == null) {
                    int width = pixels.head;
                    int height = pixels.size;
                    this.yuvFrame = PixelBuffer.create(width, height, (new ColorSpace[]{ColorSpace.YUV420J})[0]);
                }
                this.converter.convert(pixels, this.yuvFrame);
                // Clearing resets position and limit so the encoder writes from the start of the
                // buffer.
                this.inputBuffer.clear();
                ByteBuffer encodeFrame = this.jpegEncoder.encodeFrame(this.yuvFrame, this.inputBuffer);
                this.spsBuffers.clear();
                this.ppsBuffers.clear();
                // Parameter sets are collected before the loop below rewrites the separators in
                // place.
                RecordingHelper.extractParameterSets(encodeFrame, this.spsBuffers, this.ppsBuffers);
                // Both duplicates share encodeFrame's bytes but keep their own positions. One
                // walks the units and the other writes over the separators, so the buffer later
                // given to writeSample carries the rewritten bytes.
                ByteBuffer duplicate = encodeFrame.duplicate();
                ByteBuffer duplicate2 = encodeFrame.duplicate();
                int position = duplicate2.position();
                // Overwrite each NAL start code with the unit's length prefix
                while (true) {
                    nextNalUnit = RecordingHelper.nextNalUnit(duplicate);
                    if (nextNalUnit == null) {
                        break;
                    }
                    duplicate2.position(position);
                    duplicate2.putInt(nextNalUnit.remaining());
                    // Moves past the unit and its four-byte prefix. For example, units of 20 and 8
                    // bytes starting at 0 get prefixes at 0 and 24.
                    position += nextNalUnit.remaining() + 4;
                }
                if (!this.formatSent) {
                    // When no SPS or PPS was found, empty arrays are sent as csd-0 and csd-1.
                    byte[] sps = this.spsBuffers.isEmpty() ? new byte[0] : new byte[((ByteBuffer) this.spsBuffers.get(0)).remaining()];
                    if (!this.spsBuffers.isEmpty()) {
                        ByteBuffer duplicate3 = ((ByteBuffer) this.spsBuffers.get(0)).duplicate();
                        duplicate3.get(sps);
                    }
                    byte[] pps = this.ppsBuffers.isEmpty() ? new byte[0] : new byte[((ByteBuffer) this.ppsBuffers.get(0)).remaining()];
                    if (!this.ppsBuffers.isEmpty()) {
                        ByteBuffer duplicate4 = ((ByteBuffer) this.ppsBuffers.get(0)).duplicate();
                        duplicate4.get(pps);
                    }
                    SmoothScroller smoothScroller = this.config;
                    // Video dimensions come from config dx and dy, not from the bitmap.
                    MediaFormat createVideoFormat = MediaFormat.createVideoFormat("video/avc", smoothScroller.dx, smoothScroller.dy);
                    createVideoFormat.setByteBuffer("csd-0", ByteBuffer.wrap(sps));
                    createVideoFormat.setByteBuffer("csd-1", ByteBuffer.wrap(pps));
                    this.muxer.setFormat(createVideoFormat);
                    this.formatSent = true;
                }
                // Converts milliseconds to microseconds, e.g. 1500 ms becomes 1,500,000 us.
                long presentationTimeUs = captureTimeMs * 1000;
                long endTimeUs = this.timeOffset.get();
                // Frames past a requested end time are not written
                if (endTimeUs < 0 || presentationTimeUs <= endTimeUs) {
                    this.muxer.writeSample(presentationTimeUs, encodeFrame, 1);
                }
            }
        } else if (this.freezeFrameWriter != null) {
            // For a FreezeFrame with a previous frame, the earlier picture is stretched to this
            // capture time instead of a new one being encoded.
            if ("FreezeFrame".equals(framePacket.captureMethod) && captureTimeMs > 0) {
                FrameSequenceWriter writer = this.freezeFrameWriter;
                PixelBuffer frame = HashUtils.toPixelBuffer(bitmap);
                long frameTimeMs = captureTimeMs <= 0 ? 0L : (captureTimeMs * 1000) / 1000;
                FrameRecord lastFrame = (FrameRecord) writer.lastFrame;
                if (lastFrame != null) {
                    // frameTimeMs equals a positive captureTimeMs. For example, a last frame at
                    // 1000 ms and a capture at 1600 ms pass 600 to extendLastFrame, while a gap of
                    // zero or less changes nothing.
                    long gap = frameTimeMs - lastFrame.timestampMs;
                    if (gap > 0) {
                        writer.extendLastFrame(gap);
                    }
                } else {
                    long gap = frameTimeMs - (captureTimeMs <= 0 ? 0L : (captureTimeMs * 1000) / 1000);
                    if (gap > 0) {
                        writer.encodeFrame(frame, captureTimeMs);
                        writer.extendLastFrame(gap);
                    }
                }
            } else {
                // Any other capture method, or a FreezeFrame at time 0, is encoded as a new frame
                // at its capture time.
                FrameSequenceWriter writer = this.freezeFrameWriter;
                PixelBuffer frame = HashUtils.toPixelBuffer(bitmap);
                writer.encodeFrame(frame, captureTimeMs);
            }
        }
        // Timing covers the whole call, including paths that wrote nothing.
        long elapsedMs = System.currentTimeMillis() - currentTimeMillis;
        EncodingTelemetry encodingTelemetry = this.stats;
        if (encodingTelemetry != null) {
            encodingTelemetry.frameCount.incrementAndGet();
            encodingTelemetry.encodeTimeTotalMs.addAndGet(elapsedMs);
        }
    }

    /**
     * Runs when a stop finds zero frames. It reports a warning, closes the freeze-frame writer's
     * channel and deletes an empty output file, each step ignoring its own errors, then tells the
     * listener that encoding failed.
     */
    public final void handleNoFrames() {
        Verbose.debugW(new MapViewDelegate(22), Verbose.LogTag.SCREEN_RECORDING);
        HashMap map = new HashMap();
        String event = "[ #event# ]".replace("#event#", "JCodecEncoder::finishEncoding()");
        map.put("reason", "No video frames were encoded; treating session as data-only");
        HashUtils.reportWarning(event, map);
        try {
            FrameSequenceWriter writer = this.freezeFrameWriter;
            if (writer != null) {
                ChannelWrapper output = (ChannelWrapper) writer.output;
                if (output != null) {
                    AbstractInterruptibleChannel abstractInterruptibleChannel = output.channel;
                    if (abstractInterruptibleChannel.isOpen()) {
                        abstractInterruptibleChannel.close();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        try {
            File file = (File) this.config.interpolator;
            // Only a zero-length file is deleted, so a file holding data is kept.
            if (file.exists() && file.length() == 0) {
                file.delete();
            }
        } catch (Exception ignored) {
        }
        ScreenRecordingHelper screenRecordingHelper = this.listener;
        if (screenRecordingHelper != null) {
            screenRecordingHelper.onEncodingFailed(new RecordingException("No video frames were encoded; treating session as data-only"));
        }
    }

    @Override
    public final void onStop() {
        // Only the caller that flips running from true to false goes on, so repeated or concurrent
        // stops end the run once.
        if (this.running.compareAndSet(true, false)) {
            AtomicInteger frameCount = this.frameCount;
            try {
                if (frameCount.get() == 0) {
                    // Returning here still runs the finally block below, which closes the muxer.
                    handleNoFrames();
                    return;
                }
                MediaWriter mediaWriter = this.muxer;
                if (mediaWriter != null) {
                    mediaWriter.finish();
                } else if (this.freezeFrameWriter != null) {
                    long endTimeUs = this.timeOffset.get();
                    FrameSequenceWriter writer = this.freezeFrameWriter;
                    if (endTimeUs >= 0L) {
                        long endTimeMs = endTimeUs / 1000L;
                        FrameRecord lastFrame = (FrameRecord) writer.lastFrame;
                        if (lastFrame != null) {
                            // Hold the last frame up to the requested end time
                            long remaining = (endTimeMs <= 0L ? 0L : endTimeMs * 1000 / 1000L) - lastFrame.timestampMs;
                            // For example, an end of 5,000,000 us gives 5000 ms, and with the last
                            // frame at 4200 ms, 800 goes to extendLastFrame. Zero or less clears
                            // lastFrame before finish.
                            if (remaining > 0L) {
                                writer.extendLastFrame(remaining);
                            } else {
                                writer.lastFrame = null;
                            }
                        }
                        writer.finish();
                    } else {
                        // With no end time, the last frame is extended by the writer's
                        // frameDuration before finishing.
                        if (writer.lastFrame != null) {
                            writer.extendLastFrame(writer.frameDuration);
                        }
                        writer.finish();
                    }
                }
                MediaWriter outputWriter = this.muxer;
                // The muxer's own file is checked when there is one, otherwise the config's file.
                // A missing file reads as -1.
                File file = outputWriter != null ? outputWriter.getFile() : (File) this.config.interpolator;
                long length = file.exists() ? file.length() : -1L;
                Verbose.LogTag tag = Verbose.LogTag.SCREEN_RECORDING;
                Verbose.debugD(new EncoderLogMessage(this, length, file, 2), tag);
                // A size of zero or less counts as failure even though frames were encoded, and
                // onEncodingComplete is skipped.
                if (length <= 0L) {
                    String message = String.format("Video file is %d bytes after encoding %d frames (expected > 0). File: %s",
                            Long.valueOf(length), Integer.valueOf(frameCount.get()), file.getAbsolutePath());
                    Verbose.debugE(new StringLogMessage(message), tag);
                    HashMap map = new HashMap();
                    String event = "[ #event# ]".replace("#event#", "JCodecEncoder::finishEncoding()");
                    map.put("reason", "Video file has 0 bytes despite encoding frames");
                    map.put("frame_count", String.valueOf(frameCount.get()));
                    map.put("file_size", String.valueOf(length));
                    map.put("file_path", file.getAbsolutePath());
                    HashUtils.reportError(event, map);
                    ScreenRecordingHelper screenRecordingHelper = this.listener;
                    if (screenRecordingHelper != null) {
                        screenRecordingHelper.onEncodingFailed(new RecordingException(message));
                    }
                    return;
                }
                ScreenRecordingHelper screenRecordingHelper = this.listener;
                if (screenRecordingHelper != null) {
                    screenRecordingHelper.onEncodingComplete(file);
                }
            } catch (Exception e) {
                // Any failure while finishing is logged, passed to the listener and reported, but
                // not rethrown.
                Verbose.debugE(new ErrorLogMessage(14, e), Verbose.LogTag.SCREEN_RECORDING);
                ScreenRecordingHelper screenRecordingHelper = this.listener;
                if (screenRecordingHelper != null) {
                    screenRecordingHelper.onEncodingFailed(e);
                }
                HashMap map = new HashMap();
                String event = "[ #event# ]".replace("#event#", "EXCEPTION");
                map.put("site_of_error", "JCodecEncoder::finishEncoding()");
                map.put("reason", e.getMessage());
                HashUtils.reportError(event, map);
            } finally {
                try {
                    // The muxer is closed after finish and then set to null, so a later stop finds
                    // nothing to close. A close error is only logged.
                    Closeable closeable = this.muxer;
                    if (closeable != null) {
                        closeable.close();
                        this.muxer = null;
                    }
                } catch (Exception e) {
                    Verbose.debugW(new ErrorLogMessage(13, e), Verbose.LogTag.SCREEN_RECORDING);
                }
            }
        }
    }

    @Override
    public final void onComplete() {
        // A released encoder cannot be restarted. This check comes before the running switch, so
        // it throws even while a run is active.
        if (this.released.get()) {
            throw new IllegalStateException("Encoder has been released");
        }
        // Only a false-to-true flip runs initialize, so onComplete during a run does nothing. If
        // initialize throws, the error goes to the listener but running stays true.
        if (this.running.compareAndSet(false, true)) {
            try {
                initialize();
            } catch (Exception e) {
                Verbose.debugE(new ErrorLogMessage(16, e), Verbose.LogTag.SCREEN_RECORDING);
                ScreenRecordingHelper screenRecordingHelper = this.listener;
                if (screenRecordingHelper != null) {
                    screenRecordingHelper.onEncodingFailed(e);
                }
            }
        }
    }

    @Override
    public final void onData(ScreenRecordingHelper screenRecordingHelper) {
        // Outcomes are reported only once this is set; a null listener drops them.
        this.listener = screenRecordingHelper;
    }

    @Override
    public final void onStart() {
        // Release happens once. The first call stops any active run and signals
        // frameSink.onFinished, and later calls do nothing.
        if (this.released.compareAndSet(false, true)) {
            onStop();
            this.frameSink.onFinished();
        }
    }

    @Override
    public final void onProgress(long endTimeUs) {
        // The end time is stored before stopping so the freeze-frame path can hold the last frame
        // up to it.
        this.timeOffset.set(endTimeUs);
        onStop();
    }

    @Override
    public final void onFailure(FramePacket framePacket) {
        try {
            // Frames that arrive before a start, after a stop or after release are not encoded,
            // but the finally block still forwards them.
            if (this.running.get() && !this.released.get()) {
                try {
                    Bitmap bitmap = framePacket.bitmap;
                    Bitmap bitmap2 = null;
                    try {
                        // A BlackFrame packet without a usable bitmap gets a black ARGB bitmap of
                        // the config size, created here.
                        if ((bitmap == null || bitmap.isRecycled()) && "BlackFrame".equals(framePacket.captureMethod)) {
                            SmoothScroller smoothScroller = this.config;
                            bitmap = Bitmap.createBitmap(smoothScroller.dx, smoothScroller.dy, Bitmap.Config.ARGB_8888);
                            bitmap2 = bitmap;
                            bitmap.eraseColor(Color.BLACK);
                        }
                        if (bitmap != null && !bitmap.isRecycled()) {
                            // Counted before encoding, so the count includes frames whose encoding
                            // fails.
                            this.frameCount.getAndIncrement();
                            encodeFrameInternal(framePacket, bitmap);
                        }
                    } finally {
                        // Only the black frame created here is recycled
                        if (bitmap2 != null && !bitmap2.isRecycled()) {
                            bitmap2.recycle();
                        }
                    }
                    return;
                } catch (Exception e) {
                    // Encoding errors are logged and reported but swallowed, so one bad frame does
                    // not end the run.
                    Verbose.debugE(new ErrorLogMessage(15, e), Verbose.LogTag.SCREEN_RECORDING);
                    HashMap map = new HashMap();
                    String event = "[ #event# ]".replace("#event#", "EXCEPTION");
                    map.put("site_of_error", "JCodecEncoder::encodeFrame()");
                    map.put("reason", e.getMessage());
                    HashUtils.reportError(event, map);
                    return;
                }
            }
        } finally {
            // Runs on every path, including exceptions and skipped frames, so frameSink sees each
            // packet.
            this.frameSink.onEvent(framePacket);
        }
    }

    /**
     * Resets per-run state and builds the writers for the path the crash_safe_video flag selects.
     */
    public final void initialize() throws IOException {
        SmoothScroller smoothScroller = this.config;
        this.formatSent = false;
        this.frameCount.set(0);
        this.timeOffset.set(-1);
        this.yuvFrame = null;
        // Frame interval in ms from the target rate, at least 1. For example, 30 gives round(33.3)
        // = 33, and 3000 gives round(0.33) = 0, which is raised to 1.
        int frameIntervalMs = Math.max(1, Math.round((float) 1000 / smoothScroller.targetPosition));
        if (FeatureFlags.isFeatureEnabled("crash_safe_video")) {
            this.muxer = RecordingHelper.createOutputWriter(smoothScroller, true);
            this.jpegEncoder = new SessionRecorder(25);
            ColorSpace target = (new ColorSpace[]{ColorSpace.YUV420J})[0];
            ColorSpace source = ColorSpace.RGB;
            // The RGB-to-YUV converter is looked up by source and then target color space. A
            // missing entry leaves converter null, and encodeFrameInternal then skips frames.
            Map map = (Map) ColorConverters.registry.get(source);
            this.converter = map == null ? null : (ColorConverter) map.get(target);
            this.inputBuffer = ByteBuffer.allocate(4194304);
            // The early return leaves freezeFrameWriter as it was. Because muxer is non-null,
            // encodeFrameInternal and onStop take the muxer path.
            return;
        }
        // frameIntervalMs is used only here, passed to the writer with the config's file.
        this.freezeFrameWriter = new FrameSequenceWriter((File) smoothScroller.interpolator, frameIntervalMs);
    }
}
