/*
 * Builds a static table that maps ComparisonOperator ordinals to consecutive case numbers, for
 * switching on that enum.
 */
package app.session;

public abstract class ComparisonOperatorMap {
    public static final int[] $SwitchMap$app$session$ComparisonOperator;

    static {
        // Sized by the enum's constant count, and a slot left at 0 means no case. Each store sits
        // in its own try, so a NoSuchFieldError skips only that slot.
        int[] map = new int[ComparisonOperator.values().length];
        try {
            // Ordinal 6 maps to case 1, and ordinals 0 to 5 map to cases 2 to 7.
            map[6] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            SessionDataHelper helper = ComparisonOperator.defaultHelper;
            map[0] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            SessionDataHelper helper = ComparisonOperator.defaultHelper;
            map[1] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            SessionDataHelper helper = ComparisonOperator.defaultHelper;
            map[2] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            SessionDataHelper helper = ComparisonOperator.defaultHelper;
            map[3] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            SessionDataHelper helper = ComparisonOperator.defaultHelper;
            map[4] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            SessionDataHelper helper = ComparisonOperator.defaultHelper;
            map[5] = 7;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$session$ComparisonOperator = map;
    }
}
