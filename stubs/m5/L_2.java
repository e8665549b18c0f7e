// Stand-in for Guava ImmutableList (obfuscated name), as media3 RTSP hands track timings over.
package m5;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class L_2 extends AbstractList<Object> {
    private final List<Object> items;

    public L_2(List<?> items) { this.items = new ArrayList<>(items); }

    @Override public Object get(int index) { return items.get(index); }

    @Override public int size() { return items.size(); }
}
