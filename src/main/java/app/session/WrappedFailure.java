package app.session;

import mp4.BoxHeader;

/**
 * A container box built from a header; it adds nothing beyond ContainerBox.
 */
public final class WrappedFailure extends ContainerBox {
    public WrappedFailure(final BoxHeader header) {
        super(header);
    }
}
