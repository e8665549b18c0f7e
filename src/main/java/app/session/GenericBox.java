/*
 * Container box built from a header, with no behaviour of its own.
 */
package app.session;

import org.jcodec.containers.mp4.boxes.Header;

public final class GenericBox extends ContainerBox {

   public GenericBox(Header header) {
      super(header);
   }
}
