// Stand-in for Fragmentation (not served here): the app shows no fragments.
package me.yokeyword.fragmentation;

public class Fragmentation {
    public static final int NONE = 0;

    public static Fragmentation builder() {
        return new Fragmentation();
    }

    public Fragmentation stackViewMode(int mode) {
        return this;
    }

    public Fragmentation debug(boolean debug) {
        return this;
    }

    /**
     * Does nothing in this stub; Fragmentation's install stores these settings globally.
     */
    public void install() {
    }
}
