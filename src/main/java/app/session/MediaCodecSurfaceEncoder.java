/*
 * Encodes FramePackets into an H.264 video using a MediaCodec fed through its input Surface, and
 * passes encoded output to a MediaWriter. onComplete configures the codec, surface and writer
 * once. onFailure draws each packet, queues its time and drains ready output. onProgress sets a
 * stop time and then finishes like onStop, which drains to end of stream, finishes the writer and
 * reports the result to the callback set by onData. onStart stops and releases everything once,
 * and timestampQueue pairs drawn frame times with encoded buffers in order.
 */
package app.session;

import android.graphics.Canvas;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import com.uxcam.screenaction.log.Verbose;

import app.diagnostics.SizeLogMessage;
import app.errors.RecordingException;
import app.screenrecord.ScreenRecordingHelper;
import helpers.Helpers;
import helpers.StringLogMessage;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public final class MediaCodecSurfaceEncoder implements SessionCallback2 {
   /**
    * onComplete sets this to true and onStop sets it to false, both by compare-and-set, so each
    * start and each finish runs once. onFailure encodes only while it is true.
    */
   public final AtomicBoolean started = new AtomicBoolean(false);
   /**
    * Set once by onStart. After that, onComplete throws IllegalStateException and onFailure only
    * forwards packets.
    */
   public final AtomicBoolean released = new AtomicBoolean(false);
   public final SmoothScroller config;
   public final SessionCallback listener;
   public final EncodingTelemetry stats;
   public MediaCodec codec;
   public MediaWriter muxer;
   public Surface inputSurface;
   public ScreenRecordingHelper callback;
   public MediaCodec.BufferInfo bufferInfo;
   /**
    * Becomes true once the writer accepts the output format; a second format change then throws.
    */
   public boolean formatChanged;
   /**
    * Stop time in microseconds, or -1 for none. Frames and samples later than it are dropped.
    */
   public final AtomicLong stopAtUs;
   /**
    * Set when a sample exactly at the stop time is written, so later samples at that time are
    * dropped.
    */
   public final AtomicBoolean frameDroppedFlag;
   /**
    * Times in microseconds of frames posted to the surface, oldest first. Every access
    * synchronizes on the deque itself.
    */
   public final ArrayDeque timestampQueue;
   /**
    * Time of the last written sample. It starts at Long.MIN_VALUE so no real time matches before
    * the first write.
    */
   public long lastPresentationUs;

   public MediaCodecSurfaceEncoder(SmoothScroller config, SessionCallback listener, EncodingTelemetry stats) {
      new AtomicBoolean(false);
      this.stopAtUs = new AtomicLong(-1L);
      this.frameDroppedFlag = new AtomicBoolean(false);
      this.timestampQueue = new ArrayDeque();
      this.formatChanged = false;
      this.lastPresentationUs = Long.MIN_VALUE;
      this.config = config;
      this.listener = listener;
      this.stats = stats;
   }

   @Override
   public final void onProgress(long stopAtUs) {
      // The stop time is stored before finishing so the final drain already drops samples past it.
      this.stopAtUs.set(stopAtUs);
      this.onStop();
   }

   @Override
   public final void onStop() {
      // Only the first call after onComplete set started does any work. Repeated calls, and calls
      // before a start, do nothing.
      if(this.started.compareAndSet(true, false)) {
         try {
            if(this.codec != null) {
               // Signals end of input and pulls all remaining output before the writer is
               // finished.
               this.drainEncoder(true);
            }

            Exception sinkException = null;

            File file;
            try {
               if(this.muxer != null) {
                  this.muxer.finish();
               }
            } catch (Exception e) {
               // A writer failure is kept rather than thrown, so the file is still measured and
               // the failure still reported.
               sinkException = e;
               Verbose.debugE(new MapViewDelegate(26), Verbose.LogTag.SCREEN_RECORDING);
            }

            if(this.muxer != null) {
               file = this.muxer.getFile();
            } else {
               file = (File)this.config.interpolator;
            }

            long length;
            if(file.exists()) {
               length = file.length();
            } else {
               // A missing file counts as -1 bytes and so takes the failure branch below.
               length = -1L;
            }

            StringBuilder builder = (new StringBuilder("MediaCodecSurface encoding finished - fileSize=")).append(length).append(" bytes, file=").append(file.getAbsolutePath()).append(", sinkException=");
            String sinkMessage;
            if(sinkException != null) {
               sinkMessage = sinkException.getMessage();
            } else {
               sinkMessage = "none";
            }

            String message = builder.append(sinkMessage).toString();
            Verbose.debugD(new StringLogMessage(message), Verbose.LogTag.SCREEN_RECORDING);
            ScreenRecordingHelper callback;
            // There are three outcomes. An empty or missing file fails with a RecordingException
            // and logs an event. A non-empty file with a writer exception fails with that
            // exception. Otherwise the file is reported complete. Each outcome is skipped silently
            // when no callback is set.
            if(length <= 0L) {
               String error = String.format("Video file is %d bytes after encoding (expected > 0). File: %s, SinkException: %s", new Object[]{Long.valueOf(length), file.getAbsolutePath(), sinkException != null?sinkException.getMessage():"none"});
               Verbose.debugE(new StringLogMessage(error), Verbose.LogTag.SCREEN_RECORDING);
               HashMap details = new HashMap();
               message = "[ #event# ]".replace("#event#", "MediaCodecSurfaceEncoder::stop()");
               details.put("reason", "Video file has 0 bytes after sink finish");
               details.put("file_size", String.valueOf(length));
               details.put("file_path", file.getAbsolutePath());
               String exceptionMessage;
               if(sinkException != null) {
                  exceptionMessage = sinkException.getMessage();
               } else {
                  exceptionMessage = "none";
               }

               details.put("sink_exception", exceptionMessage);
               SessionEvent2.logEvent(message, details);
               callback = this.callback;
               if(callback == null) {
                  return;
               }

               callback.onEncodingFailed(new RecordingException(error));
            } else if(sinkException != null) {
               SizeLogMessage warning = new SizeLogMessage(length, 3);
               Verbose.debugW(warning, Verbose.LogTag.SCREEN_RECORDING);
               callback = this.callback;
               if(callback == null) {
                  return;
               }

               callback.onEncodingFailed(sinkException);
            } else {
               callback = this.callback;
               if(callback == null) {
                  return;
               }

               callback.onEncodingComplete(file);
            }
         } catch (Exception e) {
            app.lifecycle.ErrorLogMessage logMessage = new app.lifecycle.ErrorLogMessage(25, e);
            Verbose.debugE(logMessage, Verbose.LogTag.SCREEN_RECORDING);
            if(this.callback != null) {
               this.callback.onEncodingFailed(e);
            }
         }

      }
   }

   @Override
   public final void onFailure(FramePacket packet) {
      // Packets are encoded only after start and before both stop and release. Otherwise they go
      // straight to the listener.
      if(this.started.get() && !this.released.get()) {
         long startMs = System.currentTimeMillis();

         try {
            if(this.inputSurface == null) {
               return;
            }

            long presentationUs = getFramePresentationUs(packet);
            if(presentationUs < 0L) {
               Verbose.debugW(new MapViewDelegate(29), Verbose.LogTag.SCREEN_RECORDING);
               return;
            }

            long stopAt = this.stopAtUs.get();
            if(stopAt >= 0L && presentationUs > stopAt) {
               LogMessageCode warning = new LogMessageCode(0);
               Verbose.debugW(warning, Verbose.LogTag.SCREEN_RECORDING);
               return;
            }

            Canvas canvas = this.inputSurface.lockCanvas(null);
            if(canvas == null) {
               // If no canvas can be locked, the frame is skipped; the finally block still
               // forwards the packet.
               return;
            }

            try {
               SessionEvent2.drawFrame(packet, canvas, this.config.dx, this.config.dy);
               // The time is queued before posting so the drain can pair it with this frame's
               // encoded buffer.
               synchronized(this.timestampQueue) {
                  this.timestampQueue.add(Long.valueOf(presentationUs));
               }

               this.inputSurface.unlockCanvasAndPost(canvas);
               // Pulls whatever output is ready without waiting for end of stream.
               this.drainEncoder(false);
               if(this.stats != null) {
                  long elapsedMs = System.currentTimeMillis() - startMs;
                  EncodingTelemetry stats = this.stats;
                  stats.frameCount.incrementAndGet();
                  stats.encodeTimeTotalMs.addAndGet(elapsedMs);
               }
            } catch (Exception e) {
               try {
                  // The canvas is released even when drawing fails, and the outer handler then
                  // logs the error.
                  this.inputSurface.unlockCanvasAndPost(canvas);
               } catch (Exception unlockError) {
                  LogMessageCode warning = new LogMessageCode(1);
                  Verbose.debugW(warning, Verbose.LogTag.SCREEN_RECORDING);
               }

               throw e;
            }
         } catch (Exception e) {
            app.lifecycle.ErrorLogMessage logMessage = new app.lifecycle.ErrorLogMessage(27, e);
            Verbose.debugE(logMessage, Verbose.LogTag.SCREEN_RECORDING);
            HashMap details = new HashMap();
            String event = "[ #event# ]".replace("#event#", "EXCEPTION");
            details.put("site_of_error", "MediaCodecSurfaceEncoder::encodeFrame()");
            details.put("reason", e.getMessage());
            SessionEvent2.logEvent(event, details);
            return;
         } finally {
            // This runs on every path, including the early returns, so each packet is forwarded
            // exactly once.
            this.listener.onEvent(packet);
         }

      } else {
         this.listener.onEvent(packet);
      }
   }

   @Override
   public final void onStart() {
      // Release runs at most once. Finishing first lets the file complete before the codec is
      // stopped.
      if(this.released.compareAndSet(false, true)) {
         this.onStop();

         try {
            // Each resource is released in its own try, so one failure does not stop the others
            // from being released.
            if(this.codec != null) {
               this.codec.stop();
               this.codec.release();
               this.codec = null;
            }
         } catch (Exception e) {
            app.lifecycle.ErrorLogMessage logMessage = new app.lifecycle.ErrorLogMessage(28, e);
            Verbose.debugE(logMessage, Verbose.LogTag.SCREEN_RECORDING);
         }

         try {
            if(this.inputSurface != null) {
               this.inputSurface.release();
               this.inputSurface = null;
            }
         } catch (Exception e) {
            app.lifecycle.ErrorLogMessage logMessage = new app.lifecycle.ErrorLogMessage(29, e);
            Verbose.debugE(logMessage, Verbose.LogTag.SCREEN_RECORDING);
         }

         try {
            if(this.muxer != null) {
               this.muxer.close();
               this.muxer = null;
            }
         } catch (Exception e) {
            ErrorLogMessage logMessage = new ErrorLogMessage(0, e);
            Verbose.debugE(logMessage, Verbose.LogTag.SCREEN_RECORDING);
         }

         // The listener is notified after the releases, whether or not any of them failed.
         this.listener.onFinished();
      }

   }

   @Override
   public final void onData(ScreenRecordingHelper callback) {
      this.callback = callback;
   }

   public static long getFramePresentationUs(FramePacket packet) {
      // Milliseconds become microseconds, so 40 ms gives 40000. A negative value is logged as a
      // dropped frame and returns -1.
      long relativeTime = packet.captureTimeRelativeMs;
      if(relativeTime >= 0L) {
         return relativeTime * 1000L;
      } else {
         HashMap details = new HashMap();
         String event = "[ #event# ]".replace("#event#", "Encoder Frame Dropped");
         details.put("site_of_error", "MediaCodecSurfaceEncoder::getFramePresentationUs()");
         details.put("reason", "FramePacket arrived with negative captureTimeRelativeMs");
         SessionEvent2.logErrorEvent(event, details);
         return -1L;
      }
   }

   public final void drainEncoder(boolean endOfStream) {
      // Without a writer nothing is drained, and end of stream is not signalled.
      if(this.muxer == null) {
         Verbose.debugW(new MapViewDelegate(27), Verbose.LogTag.SCREEN_RECORDING);
      } else {
         if(endOfStream && this.codec != null) {
            // With surface input, end of stream is signalled on the codec rather than through an
            // input buffer.
            this.codec.signalEndOfInputStream();
         }

         while(true) {
            if(this.codec == null) {
               return;
            }

            int index = this.codec.dequeueOutputBuffer(this.bufferInfo, 10000L);
            // No output is ready yet. When finishing, polling continues until the end-of-stream
            // buffer arrives; otherwise the method returns and drains again after the next frame.
            if(index == -1) {
               if(endOfStream) {
                  continue;
               }
               return;
            }

            // The output format changed. It is handed to the writer once, and if setFormat fails,
            // formatChanged stays false.
            if(index == -2) {
               if(this.formatChanged) {
                  throw new RuntimeException("format changed twice");
               }

               try {
                  this.muxer.setFormat(this.codec.getOutputFormat());
                  this.formatChanged = true;
               } catch (IOException e) {
                  MapViewDelegate logMessage = new MapViewDelegate(28);
                  Verbose.debugE(logMessage, Verbose.LogTag.SCREEN_RECORDING);
               }
               continue;
            }

            if(index < 0) {
               continue;
            }

            ByteBuffer outputBuffer = this.codec.getOutputBuffer(index);
            if(outputBuffer == null) {
               throw new RuntimeException(Helpers.concatIntAndStrings(index, "encoderOutputBuffer ", " was null"));
            }

            // Buffers flagged 2 hold codec configuration rather than a frame, so their size is
            // zeroed and they are not written.
            if((this.bufferInfo.flags & 2) != 0) {
               this.bufferInfo.size = 0;
            }

            sent:
            {
               // The codec's own timestamp is replaced by the oldest queued frame time, one per
               // non-empty buffer. An empty queue gives -1, so the sample is dropped.
               if(this.bufferInfo.size != 0) {
                  long queuedUs;
                  synchronized(this.timestampQueue) {
                     Long queued = (Long)this.timestampQueue.pollFirst();
                     if(queued != null) {
                        queuedUs = queued.longValue();
                     } else {
                        queuedUs = -1L;
                     }
                  }

                  MediaCodec.BufferInfo info = this.bufferInfo;
                  info.presentationTimeUs = queuedUs;
                  long presentationUs = this.bufferInfo.presentationTimeUs;
                  dropped:
                  {
                     if(presentationUs >= 0L) {
                        long stopAt = this.stopAtUs.get();
                        // Negative times are dropped, as are times past a set stop. A time equal
                        // to the stop is written once: with stop 5000000, the first sample at
                        // 5000000 is written and flagged, and a second one is dropped.
                        if(stopAt < 0L || presentationUs <= stopAt) {
                           // Only one sample may be written at the stop timestamp
                           if(stopAt >= 0L && presentationUs == stopAt) {
                              if(this.frameDroppedFlag.get() || this.lastPresentationUs == presentationUs) {
                                 break dropped;
                              }

                              this.frameDroppedFlag.set(true);
                           }

                           this.lastPresentationUs = presentationUs;
                           outputBuffer.position(this.bufferInfo.offset);
                           outputBuffer.limit(this.bufferInfo.offset + this.bufferInfo.size);

                           try {
                              // A write failure is only logged, and draining continues.
                              this.muxer.writeSample(this.bufferInfo.presentationTimeUs, outputBuffer, this.bufferInfo.flags);
                           } catch (IOException e) {
                              IoErrorLogMessage logMessage = new IoErrorLogMessage(e, 4);
                              Verbose.debugW(logMessage, Verbose.LogTag.SCREEN_RECORDING);
                           }
                           break sent;
                        }
                     }
                  }

                  LogMessageCode warning = new LogMessageCode(2);
                  Verbose.debugW(warning, Verbose.LogTag.SCREEN_RECORDING);
               }
            }

            // Every dequeued buffer is returned to the codec, whether or not it was written.
            this.codec.releaseOutputBuffer(index, false);
            // The loop stops only after the buffer carrying end-of-stream flag 4.
            if((this.bufferInfo.flags & 4) == 0) {
               continue;
            }

            return;
         }

      }
   }

   public final void configureEncoder() throws IOException {
      this.bufferInfo = new MediaCodec.BufferInfo();
      // The frame size comes from config.dx and config.dy, the same values onFailure draws with.
      int width = this.config.dx;
      int height = this.config.dy;
      MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
      // Input comes from a surface
      format.setInteger("color-format", 2130708361);
      // Bitrate, frame rate and key-frame interval come from config.duration,
      // config.targetPosition and config.updateCount.
      format.setInteger("bitrate", this.config.duration);
      format.setInteger("frame-rate", this.config.targetPosition);
      format.setInteger("i-frame-interval", this.config.updateCount);
      format.setInteger("stride", width);
      format.setInteger("slice-height", height);
      this.codec = MediaCodec.createEncoderByType("video/avc");
      // Flag 1 configures the codec as an encoder
      this.codec.configure(format, null, null, 1);
      // The input surface is created after configure and before start.
      this.inputSurface = this.codec.createInputSurface();
      this.codec.start();
      this.muxer = RecordingHelper.createOutputWriter(this.config, FeatureFlags.isFeatureEnabled("crash_safe_video"));
   }

   @Override
   public final void onComplete() {
      if(this.released.get()) {
         throw new IllegalStateException("Encoder has been released");
      } else if(this.started.compareAndSet(false, true)) {
         try {
            this.configureEncoder();
         } catch (Exception e) {
            app.lifecycle.ErrorLogMessage logMessage = new app.lifecycle.ErrorLogMessage(26, e);
            Verbose.debugE(logMessage, Verbose.LogTag.SCREEN_RECORDING);
            if(this.callback != null) {
               this.callback.onEncodingFailed(e);
            }
         }

      }
   }

}
