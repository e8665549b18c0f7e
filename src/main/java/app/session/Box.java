/*
 * Serializes MP4-style boxes. Each box writes its body through writeContent, and writeTo wraps
 * that body in a size-and-fourcc header that is patched in afterwards through a duplicated buffer.
 * findBoxes walks nested ContainerBox children along a path of fourcc codes. toString delegates to
 * describeTo so that subclasses can extend the text.
 */
package app.session;

import org.jcodec.containers.mp4.boxes.Header;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.LinkedList;

public abstract class Box {
    public final Header header;

    public Box(Header header) {
        this.header = header;
    }

    /**
     * Takes the first path entry, recurses into each matching child of a container, then puts the
     * entry back so the caller's path is left unchanged. A null entry matches every child, and an
     * empty path collects the entity itself. For example, the path [moov, trak] collects each trak
     * under each moov child.
     */
    public static void findBoxes(Box entity, LinkedList path, LinkedList results) {
        if (path.size() > 0) {
            String seek = (String) path.remove(0);
            if (entity instanceof ContainerBox) {
                for (Box child : (LinkedList<Box>) ((ContainerBox) entity).children) {
                    if (seek != null && !seek.equals(child.header.getFourcc())) {
                        continue;
                    }

                    findBoxes(child, path, results);
                }
            }

            path.add(0, seek);
        } else {
            results.add(entity);
        }

    }

    public void describeTo(StringBuilder sb) {
        sb.append("'" + this.header.getFourcc() + "'");
    }

    public final void writeTo(ByteBuffer byteBuffer) {
        // The duplicate keeps the starting position, so the header can be written there once the
        // body size is known.
        ByteBuffer slice = byteBuffer.duplicate();
        // Reserve room for the header; it is filled in once the content size is known
        int headerSize = Math.min(byteBuffer.remaining(), 8);
        ((Buffer) byteBuffer).position(byteBuffer.position() + headerSize);
        this.writeContent(byteBuffer);
        // Subtracting 8 leaves only the body length. The check below throws AssertionError when
        // the total exceeds 4294967296, so such a box is rejected.
        long boxSize = byteBuffer.position() - slice.position() - 8;
        Header header = this.header;
        long previousSize = header.getSize();
        long totalSize = (previousSize > 4294967296L ? 16L : 8L) + boxSize;
        header.setBodySize((int) boxSize);
        if ((totalSize > 4294967296L ? 16L : 8L) != 8) {
            throw new AssertionError();
        }
        if (totalSize > 4294967296L) {
            slice.putInt(1);
        } else {
            slice.putInt((int) totalSize);
        }

        slice.put(RecordingHelper.stringToBytes(header.getFourcc()));
        long finalSize = header.getSize();
        if (finalSize > 4294967296L) {
            slice.putLong(finalSize);
        }
    }

    public abstract void writeContent(ByteBuffer byteBuffer);

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        this.describeTo(builder);
        return builder.toString();
    }
}
