package util.placeholder;

/**
 * Calling init has no effect.
 */
public final class Placeholder {
    // Intentionally does nothing.
    public static void init(){}
}
