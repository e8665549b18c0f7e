package app.session;

import app.media.BoxHeader;

/**
 * Box whose flags are written as a 24-bit field by subclasses.
 */
public abstract class FullBox extends Box {
   public int flags;


   public FullBox(BoxHeader header) {
      super(header);
   }
}
