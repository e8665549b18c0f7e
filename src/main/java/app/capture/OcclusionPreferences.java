/*
 * Holds three occlusion switches as a value object with field-wise equality, hashing and text.
 * Only the text-field and full-screen switches come from the caller; the web-view switch is set to
 * true by the sole constructor, so every instance has it on.
 */
package app.capture;

import helpers.Helpers;

public final class OcclusionPreferences {
   public final boolean enableOccludeOnWebView;
   public final boolean forceFullScreenOcclusion;
   public final boolean occludeAllTextFields;

   public OcclusionPreferences(boolean occludeAllTextFields, boolean forceFullScreenOcclusion) {
      this.occludeAllTextFields = occludeAllTextFields;
      enableOccludeOnWebView = true;
      this.forceFullScreenOcclusion = forceFullScreenOcclusion;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else {
         if (other instanceof OcclusionPreferences) {
            OcclusionPreferences prefs = (OcclusionPreferences)other;
            // All three flags must match; with the web-view flag fixed, this in effect compares
            // only the other two.
            if (this.occludeAllTextFields == prefs.occludeAllTextFields
               && this.enableOccludeOnWebView == prefs.enableOccludeOnWebView
               && this.forceFullScreenOcclusion == prefs.forceFullScreenOcclusion) {
               return true;
            }
         }

         return false;
      }
   }

   @Override
   public final int hashCode() {
      // Combines the fields in the same order equals compares them, so equal instances hash alike;
      // the web-view flag takes part even though it never varies.
      int result = Helpers.combineHash(Boolean.hashCode(this.occludeAllTextFields) * 31, 31, this.enableOccludeOnWebView);
      return Boolean.hashCode(this.forceFullScreenOcclusion) + result;
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder("OcclusionPreferences(occludeAllTextFields=");
      builder.append(this.occludeAllTextFields);
      builder.append(", enableOccludeOnWebView=");
      builder.append(this.enableOccludeOnWebView);
      builder.append(", forceFullScreenOcclusion=");
      builder.append(this.forceFullScreenOcclusion);
      builder.append(')');
      return builder.toString();
   }
}
