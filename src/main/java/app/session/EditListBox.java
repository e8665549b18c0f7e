/*
 * Serializes an elst edit-list box from a list of EditEntry segments: a version/flags word, the
 * entry count, then three 32-bit values per entry. describeTo appends the edits field as JSON
 * after the FullBox description.
 */
package app.session;

import org.jcodec.containers.mp4.boxes.Header;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

import org.jcodec.common.tools.ToJSON;

public final class EditListBox extends FullBox {
    public final ArrayList edits;

    public EditListBox(ArrayList edits) {
        super(new Header("elst"));
        this.edits = edits;
    }

    @Override // app.session.FullBox, app.session.Box
    public final void describeTo(StringBuilder sb) {
        super.describeTo(sb);
        sb.append(": ");
        ToJSON.fieldsToJSON(this, sb, "edits");
    }

    @Override // app.session.Box
    public final void writeContent(ByteBuffer byteBuffer) {
        // Version 0 fills the top byte and the low 24 bits carry the flags.
        byteBuffer.putInt(this.flags & 16777215);
        ArrayList edits = this.edits;
        byteBuffer.putInt(edits.size());
        Iterator it = edits.iterator();
        while (it.hasNext()) {
            EditEntry editEntry = (EditEntry) it.next();
            // Each long is narrowed to the 32-bit fields of a version-0 entry.
            byteBuffer.putInt((int) editEntry.segmentDuration);
            byteBuffer.putInt((int) editEntry.mediaTime);
            // 65536 is a media rate of 1.0 in 16.16 fixed point.
            byteBuffer.putInt((int) 65536.0f);
        }
    }
}
