// Stand-in for a media3 RtspMediaPeriod runnable (obfuscated name; kind selects the step).
package I0;

public class p_2 implements Runnable {
    public final s_2 period;
    public final int kind;

    public p_2(s_2 period, int kind) { this.period = period; this.kind = kind; }

    @Override public void run() {}
}
