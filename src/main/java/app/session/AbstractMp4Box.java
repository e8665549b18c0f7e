/*
 * Abstract FullBox base whose protected constructor passes a null header up, and which exposes
 * DEFAULT_TYPE as zero.
 */
package app.session;

import java.util.HashSet;

public abstract class AbstractMp4Box extends FullBox {
    public static final int DEFAULT_TYPE = 0;

    static {
        HashSet hashSet = new HashSet();
        hashSet.add(14);
        hashSet.add(15);
    }

    protected AbstractMp4Box() {
        super(null);
    }
}
