// Stand-in for media3 RtspMediaPeriod.RtpLoadInfo (obfuscated name; b its loadable).
package I0;

public class q_2 {
    public f_2 b;
}
