/*
 * Immutable recording settings: four switches, three timing values, and the screen video width,
 * frame time and quality. The mask constructor replaces any parameter whose bit is set with a
 * default. copy builds a changed instance from an existing one. equals and hashCode cover all ten
 * fields, so equal configs hash alike.
 */
package app.session;

public final class RecordingConfig2 {
   public final boolean encrypt;
   public final boolean trackScreenAction;
   public final boolean recordAppLog;
   public final boolean bundleFiles;
   public final int dataWriteFrequency;
   public final int videoCompletionTimeoutSec;
   public final int crashVideoTimeoutSec;
   public final int screenVideoWidth;
   public final int screenVideoFrameTime;
   public final int videoQuality;


   public RecordingConfig2(boolean encrypt, boolean trackScreenAction, boolean recordAppLog, boolean bundleFiles, int dataWriteFrequency, int videoCompletionTimeoutSec, int crashVideoTimeoutSec, int screenVideoWidth, int screenVideoFrameTime, int videoQuality) {
      this.encrypt = encrypt;
      this.trackScreenAction = trackScreenAction;
      this.recordAppLog = recordAppLog;
      this.bundleFiles = bundleFiles;
      this.dataWriteFrequency = dataWriteFrequency;
      this.videoCompletionTimeoutSec = videoCompletionTimeoutSec;
      this.crashVideoTimeoutSec = crashVideoTimeoutSec;
      this.screenVideoWidth = screenVideoWidth;
      this.screenVideoFrameTime = screenVideoFrameTime;
      this.videoQuality = videoQuality;
   }

   // Bits of defaultsMask select default values for the matching parameters
   public RecordingConfig2(boolean encrypt, boolean trackScreenAction, boolean recordAppLog, boolean bundleFiles, int dataWriteFrequency, int videoCompletionTimeoutSec, int crashVideoTimeoutSec, int defaultsMask) {
      // Width 144, frame time 0 and quality 3 are always used here. With defaultsMask 17 (bits 1
      // and 16), encrypt becomes true and dataWriteFrequency becomes -1 whatever was passed, while
      // the other five arguments are kept.
      this((defaultsMask & 1) != 0 ? true : encrypt,
            (defaultsMask & 2) != 0 ? true : trackScreenAction,
            (defaultsMask & 4) != 0 ? false : recordAppLog,
            (defaultsMask & 8) != 0 ? false : bundleFiles,
            (defaultsMask & 16) != 0 ? -1 : dataWriteFrequency,
            (defaultsMask & 32) != 0 ? 0 : videoCompletionTimeoutSec,
            (defaultsMask & 64) != 0 ? 0 : crashVideoTimeoutSec,
            144, 0, 3);
   }

   /**
    * The switches and timing values always come from source, and videoQuality always comes from
    * the argument. Bits 128 and 256 take width and frame time from source instead: copy(src, 200,
    * 50, 5, 128) keeps src's width, with frame time 50 and quality 5.
    */
   public static RecordingConfig2 copy(RecordingConfig2 source, int screenVideoWidth, int screenVideoFrameTime, int videoQuality, int defaultsMask) {
      boolean encrypt = source.encrypt;
      boolean trackScreenAction = source.trackScreenAction;
      boolean recordAppLog = source.recordAppLog;
      boolean bundleFiles = source.bundleFiles;
      int dataWriteFrequency = source.dataWriteFrequency;
      int videoCompletionTimeoutSec = source.videoCompletionTimeoutSec;
      int crashVideoTimeoutSec = source.crashVideoTimeoutSec;
      if((defaultsMask & 128) != 0) {
         screenVideoWidth = source.screenVideoWidth;
      }

      if((defaultsMask & 256) != 0) {
         screenVideoFrameTime = source.screenVideoFrameTime;
      }

      return new RecordingConfig2(encrypt, trackScreenAction, recordAppLog, bundleFiles, dataWriteFrequency, videoCompletionTimeoutSec, crashVideoTimeoutSec, screenVideoWidth, screenVideoFrameTime, videoQuality);
   }

   @Override
   public final String toString() {
      // Prints every field in declaration order as name=value pairs, closed with a parenthesis.
      StringBuilder builder = new StringBuilder("RecordingConfig(encrypt=");
      builder.append(this.encrypt);
      builder.append(", trackScreenAction=");
      builder.append(this.trackScreenAction);
      builder.append(", recordAppLog=");
      builder.append(this.recordAppLog);
      builder.append(", bundleFiles=");
      builder.append(this.bundleFiles);
      builder.append(", dataWriteFrequency=");
      builder.append(this.dataWriteFrequency);
      builder.append(", videoCompletionTimeoutSec=");
      builder.append(this.videoCompletionTimeoutSec);
      builder.append(", crashVideoTimeoutSec=");
      builder.append(this.crashVideoTimeoutSec);
      builder.append(", screenVideoWidth=");
      builder.append(this.screenVideoWidth);
      builder.append(", screenVideoFrameTime=");
      builder.append(this.screenVideoFrameTime);
      builder.append(", videoQuality=");
      return app.recording.StringFormatter.appendAndClose(builder, this.videoQuality, ')');
   }

   @Override
   public final int hashCode() {
      // Starts from encrypt's hash times 31 and folds in the fields in declaration order through
      // the SessionEvent2 combine helpers, adding videoQuality's hash last.
      return Integer.hashCode(this.videoQuality) + SessionEvent2.combineInt(this.screenVideoFrameTime, SessionEvent2.combineInt(this.screenVideoWidth, SessionEvent2.combineInt(this.crashVideoTimeoutSec, SessionEvent2.combineInt(this.videoCompletionTimeoutSec, SessionEvent2.combineInt(this.dataWriteFrequency, SessionEvent2.combineBoolean(SessionEvent2.combineBoolean(SessionEvent2.combineBoolean(Boolean.hashCode(this.encrypt) * 31, this.trackScreenAction), this.recordAppLog), this.bundleFiles))))));
   }

   @Override
   public final boolean equals(Object other) {
      if(this == other) {
         return true;
      } else if(!(other instanceof RecordingConfig2)) {
         return false;
      } else {
         RecordingConfig2 config = (RecordingConfig2)other;
         // Compares all ten fields by value in declaration order and returns false at the first
         // difference.
         if(this.encrypt != config.encrypt) {
            return false;
         } else if(this.trackScreenAction != config.trackScreenAction) {
            return false;
         } else if(this.recordAppLog != config.recordAppLog) {
            return false;
         } else if(this.bundleFiles != config.bundleFiles) {
            return false;
         } else if(this.dataWriteFrequency != config.dataWriteFrequency) {
            return false;
         } else if(this.videoCompletionTimeoutSec != config.videoCompletionTimeoutSec) {
            return false;
         } else if(this.crashVideoTimeoutSec != config.crashVideoTimeoutSec) {
            return false;
         } else if(this.screenVideoWidth != config.screenVideoWidth) {
            return false;
         } else if(this.screenVideoFrameTime != config.screenVideoFrameTime) {
            return false;
         } else {
            return this.videoQuality == config.videoQuality;
         }
      }
   }
}
