// Stand-in for a Facebook SDK background task that works for an app id.
package jobs;

public final class AppIdTask implements Runnable {
    private final String appId;
    private final int kind;

    public AppIdTask(String appId, int kind) {
        this.appId = appId;
        this.kind = kind;
    }

    @Override
    public void run() {
    }
}
