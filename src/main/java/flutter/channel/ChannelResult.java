/*
 * Adapts MethodChannel.Result callbacks to one of four behaviours chosen by kind: posting to a
 * main-thread Handler, storing restoration bytes, encoding a binary reply, or turning occlusion
 * rect maps into Rects for an OcclusionReadyCallback. Each of error, notImplemented and success
 * switches on the same kind, so target and payload must hold the types that kind's branches cast
 * to. The one-argument constructor builds the kind 0 form around the main Looper.
 */
package flutter.channel;

import app.core.CodecHolder;

import app.tasks.DispatchRunnable;
import app.tasks.ResultRunnable;

import io.flutter.plugin.common.BinaryMessenger.BinaryReply;

import restoration.CacheHolder;

import io.flutter.plugin.common.MethodChannel;

import occlusion.OcclusionChannel;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.uxcam.screenshot.screenshotTaker.OcclusionReadyCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Routes every method result callback by kind and casts target and payload to the types that kind
 * expects, so a mismatched pair fails with ClassCastException at callback time.
 */
public final class ChannelResult implements MethodChannel.Result {
	// Selects the behaviour: 0 = forward to the main thread, 1 = restoration data,
	// 2 = encoded reply, anything else = occlusion rects.
	public final int kind;
	/**
	 * Kind 0 expects a Handler, kind 1 a CacheHolder, kind 2 a CodecHolder whose owner is a
	 * MethodChannel, and any other kind an OcclusionChannel.
	 */
	public final Object target;
	/**
	 * Kind 0 expects the wrapped Result, kind 1 a byte array, kind 2 a BinaryReply, and any other
	 * kind an OcclusionReadyCallback.
	 */
	public final Object payload;

	public ChannelResult(int kind, Object target, Object payload) {
		this.kind = kind;
		this.target = target;
		this.payload = payload;
	}

	private final void doNothing() {
	}

	@Override
	public final void error(String errorCode, String errorMessage, Object errorDetails) {
		switch (this.kind) {
			case 0: {
				Handler handler = (Handler) this.target;
				Runnable task = new TaskRunnable(this, errorCode, errorMessage, errorDetails, 0);
				handler.post(task);
				break;
			}
			case 1: {
				Log.e("RestorationChannel", "Error " + errorCode + " while sending restoration data to framework: " + errorMessage);
				break;
			}
			// Encodes the error with the owning channel's codec and replies with that envelope.
			case 2: {
				((BinaryReply) this.payload).reply(((MethodChannel) ((CodecHolder) this.target).owner).codec.encodeErrorEnvelope(errorCode, errorMessage, errorDetails));
				break;
			}
			// Occlusion failures still call the callback, with no rects.
			default: {
				((OcclusionReadyCallback) this.payload).onRectsReady(Collections.EMPTY_LIST);
				break;
			}
		}
	}

	@Override
	public final void notImplemented() {
		switch (this.kind) {
			case 0: {
				Handler handler = (Handler) this.target;
				MethodChannel.Result channelResult = (MethodChannel.Result) this.payload;
				// Fails on the calling thread if no Result was wrapped, instead of later on the
				// main thread.
				Objects.requireNonNull(channelResult);
				handler.post(new DispatchRunnable(5, channelResult));
				return;
			}
			case 1: {
				break;
			}
			// An unimplemented method is answered with a null reply.
			case 2: {
				((BinaryReply) this.payload).reply(null);
				break;
			}
			default: {
				((OcclusionReadyCallback) this.payload).onRectsReady(Collections.EMPTY_LIST);
				return;
			}
		}
	}

	@Override
	public final void success(Object result) {
		switch (this.kind) {
			// Stores the preset payload bytes into the holder and ignores the result argument.
			case 1: {
				((CacheHolder) this.target).data = (byte[]) this.payload;
				break;
			}
			case 0: {
				Handler handler = (Handler) this.target;
				Runnable task = new ResultRunnable(3, this, result);
				handler.post(task);
				break;
			}
			case 2: {
				((BinaryReply) this.payload).reply(((MethodChannel) ((CodecHolder) this.target).owner).codec.encodeSuccessEnvelope(result));
				break;
			}
			// Reading host throws before any parsing if target is not an OcclusionChannel or host
			// is null; that step is outside the try, so the exception propagates and the callback
			// is not called.
			default: {
				((OcclusionChannel) this.target).host.getClass();
				List list2;
				if (result == null) {
					list2 = Collections.EMPTY_LIST;
				} else {
					try {
						List list1 = (List) result;
						List list = new ArrayList(list1.size());
						Iterator it = list1.iterator();
						while (it.hasNext()) {
							Map map = (Map) it.next();
							double left = ((Number) map.get("left")).doubleValue();
							double top = ((Number) map.get("top")).doubleValue();
							double right = ((Number) map.get("right")).doubleValue();
							double doubleValue = ((Number) map.get("bottom")).doubleValue();
							// Left and top are floored and right and bottom ceiled, so the Rect
							// covers the whole fractional box: 1.2, 3.7, 5.1, 3.9 becomes Rect(1,
							// 3, 6, 4), width 5 and height 1, and is kept.
							Rect rect = new Rect((int) Math.floor(left), (int) Math.floor(top), (int) Math.ceil(right), (int) Math.ceil(doubleValue));
							// Only rects with a positive area are kept.
							if (rect.width() > 0) {
								if (rect.height() > 0) {
									list.add(rect);
								}
							}
						}
						list2 = list;
					} catch (Exception exception) {
						Log.e("FlutterUXCam", "[Occlusion] Failed to parse rects: " + exception.getMessage());
						list2 = Collections.EMPTY_LIST;
					}
				}
				((OcclusionReadyCallback) this.payload).onRectsReady(list2);
			}
		}
	}

	/**
	 * Wraps a Result so that each of its callbacks is posted to the main thread.
	 */
	public ChannelResult(MethodChannel.Result channelResult) {
		this.kind = 0;
		this.target = new Handler(Looper.getMainLooper());
		this.payload = channelResult;
	}
}
