package app.session;

import app.media.BoxHeader;

/**
 * Container box for any header type.
 */
public final class GenericBox extends ContainerBox {

   public GenericBox(BoxHeader header) {
      super(header);
   }
}
