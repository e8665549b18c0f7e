/*
 * Mutable pairing of a screen tag name with fragment path data, and a toString that prints both
 * fields.
 */
package app.session;

public final class FragmentDataAssociation {

    public String tagScreenName;

    public FragmentPath fragmentData;

    @Override
    public final String toString() {
        return "UXCamFragmentDataAssociate{tagScreenName='" + this.tagScreenName + "', uxCamFragmentData=" + this.fragmentData + '}';
    }
}
