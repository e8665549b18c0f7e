// Stand-in for media3 RtspMediaPeriod (obfuscated names), with the fields its listeners use.
package I0;

import android.os.Handler;
import androidx.media3.common.C;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class s_2 {
    public static final class Holder { public Object d; }

    public IOException Z;
    public C0.w_2 a0;
    public boolean h0;
    public int j0;
    public boolean k0;
    public boolean f0;
    public long c0 = C.TIME_UNSET;
    public long b0 = C.TIME_UNSET;
    public long d0 = C.TIME_UNSET;
    public final List<Object> U = new ArrayList<>();
    public final List<Object> w = new ArrayList<>();
    public final Holder V = new Holder();
    public final v_2 v = new v_2();
    public Handler e;

    public boolean i() { return c0 != C.TIME_UNSET; }

    public void g(long positionUs) {}

    public long t() { return 0L; }

    public static void d(s_2 period) {}
}
