// Stand-in for media3 RtspTrackTiming (obfuscated names: a start time, b sequence number, c uri).
package I0;

import android.net.Uri;

public final class E_2 {
    public final long a;
    public final int b;
    public final Uri c;

    public E_2(long a, int b, Uri c) { this.a = a; this.b = b; this.c = c; }
}
