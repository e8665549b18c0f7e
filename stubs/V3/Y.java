// Stand-in for Play services' dual-client GoogleApiClient manager (obfuscated names), with the fields its callbacks use.
package V3;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class Y {
    public final Lock r = new ReentrantLock();
    public ConnectionResult p;
    public ConnectionResult o;
    public boolean q;
    public H_2 g;
    public GoogleApiClient.ConnectionCallbacks i;

    public void j() {}
}
