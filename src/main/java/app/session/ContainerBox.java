/*
 * A box that holds child boxes in a linked list. It describes itself as its header text followed
 * by a braced, indented list of its children. It writes its body as each child's full serialized
 * form, in list order.
 */
package app.session;

import org.jcodec.containers.mp4.boxes.Header;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.LinkedList;

public class ContainerBox extends Box {
    public final LinkedList children;

    public ContainerBox(Header header) {
        super(header);
        this.children = new LinkedList();
    }

    public final void appendChildren(StringBuilder sb) {
        Iterator it = this.children.iterator();
        StringBuilder sb2 = new StringBuilder();
        while (it.hasNext()) {
            ((Box) it.next()).describeTo(sb2);
            if (it.hasNext()) {
                sb2.append(",\n");
            }
        }
        // Only lines that end in a newline are matched, so a final line without one gets no
        // indent; for example, "a\nb" becomes "  a\nb".
        sb.append(sb2.toString().replaceAll("([^\n]*)\n", "  $1\n"));
    }

    @Override
    public void describeTo(StringBuilder sb) {
        super.describeTo(sb);
        sb.append(": {\n");
        appendChildren(sb);
        sb.append("\n}");
    }

    @Override
    public void writeContent(ByteBuffer byteBuffer) {
        // Children are written in insertion order, so the order in which they are added decides
        // the byte layout.
        Iterator<Box> it = this.children.iterator();
        while (it.hasNext()) {
            it.next().writeTo(byteBuffer);
        }
    }
}
