// Stand-in for media3 RtpDataLoadable (obfuscated names: e track with its uri b; W timing state; Z, a0 positions).
package I0;

import android.net.Uri;

public class f_2 implements R0.l_2 {
    public static final class Track { public Uri b; }
    public static final class Timing { public boolean h; public long i; public int j_2; }

    public final Track e = new Track();
    public final Timing W = new Timing();
    public long Z;
    public long a0;
}
