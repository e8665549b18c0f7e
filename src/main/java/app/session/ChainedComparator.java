/*
 * Comparator whose behaviour depends on kind. Kinds 0 and 1 wrap another Comparator and break its
 * ties on a second key. Any other kind orders MaterialButtons inside the MaterialButtonToggleGroup
 * held in delegate.
 */
package app.session;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

public final class ChainedComparator implements Comparator {
   public final int kind;
   /**
    * Holds a Comparator for kinds 0 and 1, or a MaterialButtonToggleGroup for other kinds; the
    * casts in compare fail on a mismatch.
    */
   public final Object delegate;


   public ChainedComparator(int kind, Object delegate) {
      this.kind = kind;
      this.delegate = delegate;
   }

   @Override
   public final int compare(Object first, Object second) {
      int kind = this.kind;
      int result;
      if(kind != 0) {
         if(kind != 1) {
            MaterialButton button = (MaterialButton)first;
            MaterialButton otherButton = (MaterialButton)second;
            MaterialButtonToggleGroup group = (MaterialButtonToggleGroup)this.delegate;
            // False sorts before true, so unchecked buttons come first, then unpressed ones.
            // Remaining ties fall back to child position: indexes 2 and 5 give a negative result.
            result = Boolean.valueOf(button.isChecked()).compareTo(Boolean.valueOf(otherButton.isChecked()));
            if(result == 0) {
               result = Boolean.valueOf(button.isPressed()).compareTo(Boolean.valueOf(otherButton.isPressed()));
               if(result == 0) {
                  Integer index = Integer.valueOf(group.indexOfChild(button));
                  Integer otherIndex = Integer.valueOf(group.indexOfChild(otherButton));
                  result = index.compareTo(otherIndex);
               }
            }

            return result;
         } else {
            result = ((Comparator)this.delegate).compare(first, second);
            // Kind 1 ties are broken by ScreenTransition context id; kind 0 ties below are broken
            // by gesture order.
            return result != 0? result : ComparisonsKt.compareValues(Long.valueOf(((ScreenTransition)first).getContextId()), Long.valueOf(((ScreenTransition)second).getContextId()));
         }
      } else {
         result = ((Comparator)this.delegate).compare(first, second);
         return result != 0?result:ComparisonsKt.compareValues(Integer.valueOf(((PayloadGestureWithOrder)first).getOrder()), Integer.valueOf(((PayloadGestureWithOrder)second).getOrder()));
      }
   }
}
