/*
 * A string value tagged with type 1, whose equality and hash both ignore letter case.
 */
package app.session;

public final class TypedString implements TypedValue {
    public final String value;

    public TypedString(String value) {
        this.value = value;
    }

    @Override
    public final boolean equals(Object obj) {
        // An argument that does not match falls back to identity equality from Object.
        if ((obj instanceof TypedString) && ((TypedString) obj).value.equalsIgnoreCase(this.value)) {
            return true;
        }
        return super.equals(obj);
    }

    @Override
    public final int getType() {
        return 1;
    }

    @Override
    public final String getValue() {
        return this.value;
    }

    /**
     * Hashes the case-folded value, so case-only variants compare equal and hash the same.
     */
    @Override
    public final int hashCode() {
        int h = 0;
        for (int i = 0; i < this.value.length(); i++) {
            // Upper-casing and then lower-casing each char matches how equalsIgnoreCase compares
            // chars; for example, Ab and aB both hash to 31*97+98 = 3105.
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(this.value.charAt(i)));
        }
        return h;
    }
}
