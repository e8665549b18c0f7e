/*
 * Header-carrying box base that adds an int flags field defaulting to zero.
 */
package app.session;

import org.jcodec.containers.mp4.boxes.Header;

public abstract class FullBox extends Box {
   public int flags;


   public FullBox(Header header) {
      super(header);
   }
}
