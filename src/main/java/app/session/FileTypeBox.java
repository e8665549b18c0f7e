/*
 * Builds the file-type box from a brand, a fixed minor version and a list of compatible brands.
 */
package app.session;

import org.jcodec.containers.mp4.boxes.Header;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class FileTypeBox extends Box {
    public final String brand;
    public final int minorVersion;
    public final List compatibleBrands;

    public FileTypeBox(String brand, List compatibleBrands) {
        super(new Header("ftyp"));
        new LinkedList<>();
        this.brand = brand;
        this.minorVersion = 512;
        this.compatibleBrands = compatibleBrands;
    }

    @Override
    public final void writeContent(ByteBuffer byteBuffer) {
        byteBuffer.put(RecordingHelper.stringToBytes(this.brand));
        byteBuffer.putInt(this.minorVersion);
        Iterator iterator = this.compatibleBrands.iterator();

        while (iterator.hasNext()) {
            String compatibleBrand = (String) iterator.next();
            byteBuffer.put(RecordingHelper.stringToBytes(compatibleBrand));
        }

    }
}
