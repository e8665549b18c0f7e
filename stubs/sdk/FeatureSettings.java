// Stand-in for a Facebook SDK feature-settings holder (load, then the loaded setting's enabled flag).
package sdk;

public final class FeatureSettings {
    public static final FeatureSettings INSTANCE = new FeatureSettings();
    public static Setting setting = new Setting();

    public void load() {
    }

    public static class Setting {
        public boolean isEnabled() {
            return false;
        }
    }
}
