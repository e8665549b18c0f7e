/*
 * Writes encoder output in three phases, all through the one H264Writer. setFormat writes a header
 * once, and writeSample appends one length-prefixed record per sample. finish appends a trailer,
 * syncs and closes. Every phase locks the same H264Writer, so records from different threads never
 * interleave. Samples that arrive before setFormat are discarded, not buffered, so setFormat must
 * run first.
 */
package app.session;

import android.media.MediaFormat;

import app.lifecycle.ErrorLogMessage;

import com.uxcam.screenaction.log.Verbose;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * MediaWriter implementation for MediaCodec encoded output.
 * Writes the codec configuration and the encoded samples through an H264Writer.
 */
public final class EncodedFileWriter implements MediaWriter {

	public final File file;
	public final H264Writer writer;
	/**
	 * Set only by finish; once true, both finish and close return without touching the writer.
	 */
	public boolean closed = false;

	/**
	 * Creates a new EncodedFileWriter.
	 *
	 * @param outputFile Target output file
	 * @param width Video width in pixels
	 * @param height Video height in pixels
	 * @param frameRate Target frame rate
	 */
	public EncodedFileWriter(File outputFile, int width, int height, int frameRate)
			throws IOException {
		this.file = outputFile;

		// Ensure parent directory exists
		File parent = outputFile.getParentFile();
		// Missing parent directories are created first so H264Writer can create the file; a bare
		// file name with a null parent skips this.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}

		this.writer = new H264Writer(outputFile, width, height, frameRate);
	}

	@Override
    public final File getFile() {
		return file;
	}

	@Override
    public final void finish() throws IOException {
		if (!closed) {
			H264Writer writer = this.writer;
			synchronized (writer) {
				if (!writer.finished) {
					// The trailer follows only a written header, so a file that never got
					// setFormat has no frame count, timestamp or MAGIC_END.
					if (writer.headerWritten) {
						writer.file.writeInt(writer.frameCount);
						writer.file.writeLong(writer.lastTimestampUs);
						writer.file.write(H264Writer.MAGIC_END);
					}
					writer.finished = true;
					writer.buffer = null;
					// The fsync runs before close so the trailer reaches storage; dropping the
					// scratch buffer frees its memory.
					writer.file.getFD().sync();
					writer.file.close();
				}
			}
			// If any write, sync or close above throws, closed stays false and the exception
			// propagates.
			closed = true;
		}
	}

	@Override
    public final void close() {
		if (!closed) {
			try {
				// Failures are logged and swallowed, so close never throws; it writes no trailer
				// and leaves closed unchanged.
				writer.close();
			} catch (Exception e) {
				Verbose.debugW(new ErrorLogMessage(8, e), Verbose.LogTag.SCREEN_RECORDING);
			}
		}
	}

	@Override
    public final void writeSample(long presentationTimeUs, ByteBuffer data, int flags)
			throws IOException {
		H264Writer writer = this.writer;
		synchronized (writer) {
			if (writer.headerWritten) {
				// An empty buffer writes no record and does not advance frameCount.
				if (!data.hasRemaining()) {
					return;
				}
				int remaining = data.remaining();
				byte[] buffer = writer.buffer;
				// The scratch buffer is reused until a sample is too big for it. For example,
				// 100000 bytes gives highestOneBit(99999)=65536, doubled to 131072. A 1-byte
				// sample gives 0, so the 65536 floor applies.
				if (buffer == null || buffer.length < remaining) {
					// Grow to the next power of two, at least 64 KiB
					writer.buffer = new byte[Math.max(65536, Integer.highestOneBit(remaining - 1) << 1)];
				}
				// Reading through slice() leaves the caller's position and limit untouched.
				data.slice().get(writer.buffer, 0, remaining);
				// Record layout: 8-byte timestamp, 4-byte flags, 4-byte length, then the payload;
				// frameCount and lastTimestampUs feed the trailer.
				writer.file.writeLong(presentationTimeUs);
				writer.file.writeInt(flags);
				writer.file.writeInt(remaining);
				writer.file.write(writer.buffer, 0, remaining);
				writer.frameCount++;
				writer.lastTimestampUs = presentationTimeUs;
				return;
			}
			Verbose.debugW(new MapViewDelegate(19), Verbose.LogTag.SCREEN_RECORDING);
		}
	}

	@Override
    public final void setFormat(MediaFormat format) throws IOException {
		ByteBuffer sps = format.getByteBuffer("csd-0");
		ByteBuffer pps = format.getByteBuffer("csd-1");

		// A missing csd-0 or csd-1 entry is written as length 0 with no bytes, keeping the header
		// layout fixed.
		byte[] spsBytes = sps != null ? toBytes(sps) : new byte[0];
		byte[] ppsBytes = pps != null ? toBytes(pps) : new byte[0];

		H264Writer writer = this.writer;
		synchronized (writer) {
			// Later calls are ignored, so a changed format after the first never reaches the file.
			if (!writer.headerWritten) {
				writer.file.write(H264Writer.MAGIC_H264);
				writer.file.writeShort(1);
				writer.file.writeInt(writer.videoWidth);
				writer.file.writeInt(writer.videoHeight);
				writer.file.writeInt(writer.frameRate);
				// Timestamps are in microseconds
				writer.file.writeInt(1000000);
				writer.file.writeInt(spsBytes.length);
				writer.file.write(spsBytes);
				writer.file.writeInt(ppsBytes.length);
				writer.file.write(ppsBytes);
				writer.headerWritten = true;
			}
		}
	}

	private static byte[] toBytes(ByteBuffer buffer) {
		// Reading from a duplicate leaves the MediaFormat buffer's position unchanged.
		ByteBuffer duplicate = buffer.duplicate();
		byte[] bytes = new byte[duplicate.remaining()];
		duplicate.get(bytes);
		return bytes;
	}
}
