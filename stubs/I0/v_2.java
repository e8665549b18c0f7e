// Stand-in for media3 RtspClient (obfuscated names: b0 flag, d0 state, v retry).
package I0;

public class v_2 {
    public boolean b0;
    public int d0;

    public void v() {}
}
