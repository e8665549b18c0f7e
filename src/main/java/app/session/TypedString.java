package app.session;

/**
 * String value of type 1.
 */
public final class TypedString implements TypedValue {
    public final String value;

    public TypedString(String value) {
        this.value = value;
    }

    @Override
    public final boolean equals(Object obj) {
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
     * Hashes the exact-case value, so case-only variants compare equal but can hash differently.
     */
    @Override
    public final int hashCode() {
        return this.value.hashCode();
    }
}
