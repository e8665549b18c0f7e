// Stand-in for media3 RtspMediaPeriod.RtspLoaderWrapper (obfuscated names: a load info and cancel, d canceled).
package I0;

public class r_2 {
    public q_2 a;
    public boolean d;

    public void a() { d = true; }
}
