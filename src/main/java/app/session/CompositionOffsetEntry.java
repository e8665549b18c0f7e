/*
 * One ctts run: a sample count and the composition offset those samples share, which can be
 * changed later.
 */
package app.session;

public final class CompositionOffsetEntry {
    public final int count;
    public int offset;

    public CompositionOffsetEntry(int count, int offset) {
        this.count = count;
        this.offset = offset;
    }
}
