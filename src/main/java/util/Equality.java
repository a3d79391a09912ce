package util;

public final class Equality {
    private Equality() {
    }

    /**
     * Null-safe equality: two nulls are equal.
     */
    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }
}
