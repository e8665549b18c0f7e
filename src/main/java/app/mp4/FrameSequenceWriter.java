/*
 * Writes MP4 video in software. Each encodeFrame converts RGB to YUV, encodes it as H.264, copies
 * the packet and holds it; the frame held before is written only once the new frame's time fixes
 * its duration. Calls go in this order: the constructor, then encodeFrame with rising times and
 * any extendLastFrame calls, then finish. finish writes the last frame, a sample entry built from
 * the latest parameter sets and the header, then closes the channel.
 */
package app.mp4;

import app.session.ChannelWrapper;
import app.session.ColorConverter;
import app.session.ColorConverters;
import app.session.PixelBuffer;
import app.session.RecordingHelper;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.common.FileChannelWrapper;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.Brand;
import org.jcodec.containers.mp4.MP4Packet;
import org.jcodec.containers.mp4.TrackType;
import org.jcodec.containers.mp4.muxer.FramesMP4MuxerTrack;
import org.jcodec.containers.mp4.muxer.MP4Muxer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Writes RGB frames as an H.264 MP4 with per-frame durations (millisecond timescale). Each frame is
 * held as lastFrame until the next frame, an extension or finish fixes how long it shows.
 */
public final class FrameSequenceWriter {
    public final Object output;
    public final long frameDuration;
    /** The last frame, until the encoder lets go of it (it then takes no more extensions). */
    public Object lastFrame;
    /** The frame not yet written to the track; it is written when the next frame comes or at finish. */
    private FrameRecord held;
    public final MP4Muxer muxer;
    public final FramesMP4MuxerTrack track;
    public final H264Encoder encoder = new H264Encoder();
    public final ColorConverter converter;
    /**
     * Allocated at the first frame's size and then reused, so every later frame is expected to
     * match that size.
     */
    public PixelBuffer yuvFrame;
    /**
     * A 4 MiB scratch buffer that the encoder writes into, cleared before each frame.
     */
    public final ByteBuffer encodeBuffer = ByteBuffer.allocate(4194304);
    public final ArrayList<ByteBuffer> spsList = new ArrayList<>();
    public final ArrayList<ByteBuffer> ppsList = new ArrayList<>();
    public int frameNo;

    public FrameSequenceWriter(File file, int frameDurationMs) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        raf.setLength(0);
        ChannelWrapper channel = new ChannelWrapper(raf.getChannel());
        this.output = channel;
        this.frameDuration = frameDurationMs;
        this.muxer = new MP4Muxer(new FileChannelWrapper(channel.channel), Brand.MP4);
        // Timescale 1000, so the packet times and durations below are in milliseconds.
        this.track = this.muxer.addTrack(TrackType.VIDEO, 1000);
        this.converter = ColorConverters.registry.get(ColorSpace.RGB).get(ColorSpace.YUV420J);
    }

    /** Encodes an RGB frame shown from timeMs; the previous frame is written, lasting until timeMs. */
    public void encodeFrame(PixelBuffer rgb, long timeMs) throws IOException {
        if (this.yuvFrame == null) {
            this.yuvFrame = PixelBuffer.create(rgb.head, rgb.size, ColorSpace.YUV420J);
        }
        this.converter.convert(rgb, this.yuvFrame);
        this.encodeBuffer.clear();
        ByteBuffer encoded = this.encoder.encodeFrame(
                new Picture(rgb.head, rgb.size, (int[][]) this.yuvFrame.elements, ColorSpace.YUV420J), this.encodeBuffer);
        // Cleared for each frame, so after the call they hold only what this frame yielded; finish
        // uses the last frame's lists.
        this.spsList.clear();
        this.ppsList.clear();
        RecordingHelper.extractParameterSets(encoded, this.spsList, this.ppsList);
        // Rewrites the NAL units in place into MP4 length-prefixed form, matching the length size
        // 4 used in finish.
        H264Utils.encodeMOVPacket(encoded);
        // The encoder reuses its buffer, so the frame is copied before it is held.
        ByteBuffer copy = ByteBuffer.allocate(encoded.remaining());
        copy.put(encoded.duplicate());
        copy.flip();
        FrameRecord last = (FrameRecord) this.lastFrame;
        // Example: a held frame at 1000 ms and a new frame at 1400 ms extend the held frame by
        // 400, to duration 400; a time equal to or before the held timestamp adds nothing.
        if (last != null && timeMs > last.timestampMs) {
            extendLastFrame(timeMs - last.timestampMs);
        }
        // The held frame is written only now that its duration is final; on the first frame
        // nothing is held yet.
        if (this.held != null) {
            writeFrame(this.held);
        }
        this.held = new FrameRecord(copy, timeMs);
        this.lastFrame = this.held;
    }

    /** Lengthens the held frame by durationMs. */
    public void extendLastFrame(long durationMs) {
        // Needs a held frame: before the first encodeFrame or after finish, lastFrame is null and
        // this throws NullPointerException.
        FrameRecord last = (FrameRecord) this.lastFrame;
        last.durationMs += durationMs;
        last.timestampMs += durationMs;
    }

    /** Writes the held frame, the sample entry (SPS/PPS of the stream) and the movie header, then closes the file. */
    public void finish() throws IOException {
        if (this.held != null) {
            writeFrame(this.held);
            this.held = null;
        }
        this.lastFrame = null;
        this.track.addSampleEntry(H264Utils.createMOVSampleEntry(this.spsList, this.ppsList, 4));
        // The header is written after all frames have been added, so it covers every sample.
        this.muxer.writeHeader();
        ((ChannelWrapper) this.output).close();
    }

    public void writeFrame(FrameRecord frame) throws IOException {
        // Every packet is flagged as a key frame and uses its start time as both presentation time
        // and media time.
        this.track.addFrame(new MP4Packet(frame.data, frame.startMs, 1000, frame.durationMs, this.frameNo, true, null,
                frame.startMs, 0));
        this.frameNo++;
    }
}
