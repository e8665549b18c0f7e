// Stand-in for media3 RtspMediaSource.RtspUdpUnsupportedTransportException (obfuscated name).
package I0;

public class u_2 extends C0.w_2 {
    public u_2(String message, Throwable cause) { super(message, cause); }
}
