/*
 * ContainerBox subclass that only passes a jcodec MP4 box Header upward.
 */
package app.session;

import org.jcodec.containers.mp4.boxes.Header;

public final class WrappedFailure extends ContainerBox {
    public WrappedFailure(final Header header) {
        super(header);
    }
}
