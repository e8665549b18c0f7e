/*
 * Builds an MP4 mdhd box from a timescale, a duration and two times, and serialises it in the
 * 32-bit field layout.
 */
package app.session;

import org.jcodec.containers.mp4.boxes.Header;

import java.nio.ByteBuffer;

import org.jcodec.common.tools.ToJSON;
import org.jcodec.containers.mp4.TimeUtil;

public final class MediaHeaderBox extends FullBox {
   public final int timescale;
   public final long duration;
   public final long creationTime;
   public final long modificationTime;


   public MediaHeaderBox(int timescale, long duration, long creationTime, long modificationTime) {
      super(new Header("mdhd"));
      this.timescale = timescale;
      this.duration = duration;
      this.creationTime = creationTime;
      this.modificationTime = modificationTime;
   }

   @Override
   public final void describeTo(StringBuilder builder) {
      super.describeTo(builder);
      builder.append(": ");
      ToJSON.fieldsToJSON(this, builder, "created", "modified", "timescale", "duration", "language", "quality");
   }

   @Override
   public final void writeContent(ByteBuffer buffer) {
      // The top byte stays zero, so the version is 0 and only the low 24 flag bits survive.
      // Version 0 is why the times and duration are 32-bit.
      buffer.putInt(this.flags & 16777215);
      buffer.putInt(TimeUtil.toMovTime(this.creationTime));
      buffer.putInt(TimeUtil.toMovTime(this.modificationTime));
      buffer.putInt(this.timescale);
      // Only the low 32 bits of the duration are written.
      buffer.putInt((int)this.duration);
      short zero = 0;
      // Two zero shorts fill the language and quality fields.
      buffer.putShort(zero);
      buffer.putShort(zero);
   }
}
