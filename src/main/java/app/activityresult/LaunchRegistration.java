/*
 * Registers an activity-result launcher under a string key and starts a launch through the owning
 * ActivityResultRegistry. At launch, the registry's keyToRc map turns the key into the request
 * code that is passed to onLaunch. The key is recorded in the registry's launchedKeys before the
 * launch and is withdrawn if the launch throws. unregister hands the key back to the registry.
 */
package app.activityresult;

import app.contract.ActivityResultContract;

import java.util.ArrayList;

public final class LaunchRegistration extends ActivityResultLauncher {
    /**
     * Only selects a branch in launch2, and both branches do the same work; the request code
     * handed to onLaunch comes from registry.keyToRc at launch time, not from this field.
     */
    public final int requestCode;
    public final ActivityResultRegistry registry;
    public final String key;
    public final ActivityResultContract contract;

    /**
     * The int argument becomes requestCode; registry, key and contract are kept so every launch
     * can look the key up again.
     */
    public LaunchRegistration(ActivityResultRegistry registry, String key, ActivityResultContract contract, int i) {
        super();
        this.requestCode = i;
        this.registry = registry;
        this.key = key;
        this.contract = contract;
    }

    @Override // app.activityresult.ActivityResultLauncher
    public final void launch2(Object obj) {
        int i = this.requestCode;
        ArrayList arrayList = this.registry.launchedKeys;
        String str = this.key;
        switch (i) {
            case 0:
                ActivityResultRegistry activityResultRegistry = this.registry;
                Number num = (Number) activityResultRegistry.keyToRc.get(str);
                ActivityResultContract activityResultContract = this.contract;
                // A missing mapping means the registry has no code for this key, so the launch
                // fails before anything is recorded in launchedKeys.
                if (num == null) {
                    throw new IllegalStateException("Attempting to launch an unregistered ActivityResultLauncher with contract " + activityResultContract + " and input " + obj + ". You must ensure the ActivityResultLauncher is registered before calling launch().");
                }
                int intValue = num.intValue();
                // The key is marked as launched before onLaunch runs; if onLaunch throws, the mark
                // is removed and the exception rethrown, so a failed launch leaves no stale entry.
                arrayList.add(str);
                try {
                    activityResultRegistry.onLaunch(intValue, activityResultContract, obj);
                    return;
                } catch (Exception e) {
                    arrayList.remove(str);
                    throw e;
                }
            default:
                ActivityResultRegistry activityResultRegistry3 = this.registry;
                Number num3 = (Number) activityResultRegistry3.keyToRc.get(str);
                ActivityResultContract activityResultContract3 = this.contract;
                if (num3 == null) {
                    throw new IllegalStateException("Attempting to launch an unregistered ActivityResultLauncher with contract " + activityResultContract3 + " and input " + obj + ". You must ensure the ActivityResultLauncher is registered before calling launch().");
                }
                int intValue3 = num3.intValue();
                arrayList.add(str);
                try {
                    activityResultRegistry3.onLaunch(intValue3, activityResultContract3, obj);
                    return;
                } catch (Exception e3) {
                    arrayList.remove(str);
                    throw e3;
                }
        }
    }

    /**
     * Removes the key from the registry; a later launch2 then fails the null-code check unless the
     * key is registered again.
     */
    public void unregister() {
        this.registry.unregister(this.key);
    }
}
