/*
 * Narrows a FileChannel to the plain ByteChannel interface by forwarding close, isOpen, read and
 * write unchanged. Callers get byte-channel access without FileChannel methods such as position or
 * map.
 */
package app.session;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;
import java.nio.channels.Channel;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

public final class ChannelWrapper implements ByteChannel, Channel, Closeable, ReadableByteChannel, WritableByteChannel {

    public final FileChannel channel;

    public ChannelWrapper(FileChannel channel) {
        this.channel = channel;
    }

    @Override
    public final void close() throws IOException {
        // Closing the wrapper also closes the wrapped FileChannel, so the wrapper owns it.
        this.channel.close();
    }

    @Override
    public final boolean isOpen() {
        return this.channel.isOpen();
    }

    @Override
    public final int read(ByteBuffer buffer) throws IOException {
        // Returns -1 at end of file, as FileChannel.read does, and may read fewer bytes than the
        // buffer has room for.
        return this.channel.read(buffer);
    }

    @Override
    public final int write(ByteBuffer buffer) throws IOException {
        return this.channel.write(buffer);
    }
}
