/*
 * Holds three int constants, ONLINE, LOCAL and FAILED, numbered 1 to 3.
 */
package app.video;

public final class PlaySource {
    public static final int ONLINE = 1;
    public static final int LOCAL = 2;
    public static final int FAILED = 3;
    private static final int[] VALUES = {ONLINE, LOCAL, FAILED};

    protected PlaySource() {
    }
}
