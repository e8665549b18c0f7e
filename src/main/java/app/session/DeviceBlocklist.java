/*
 * Holds two fixed sets of device model strings, one named blocked and one exempt, filled once at
 * class load and read through the public static fields.
 */
package app.session;

import java.util.HashSet;

public final class DeviceBlocklist {
    public static final HashSet blockedModels;
    public static final HashSet exemptModels;

    static {
        HashSet blocked = new HashSet();
        blockedModels = blocked;
        blocked.add("SM-G93");
        HashSet exempt = new HashSet();
        exemptModels = exempt;
        exempt.add("Nexus 10");
    }
}
