// Stand-in for Fragmentation (not served here): keeps the settings that the app installs.
package me.yokeyword.fragmentation;

public class Fragmentation {
    public static final int NONE = 0;
    static Fragmentation installed;
    int stackViewMode;
    boolean debug;

    public static Fragmentation builder() {
        return new Fragmentation();
    }

    public Fragmentation stackViewMode(int mode) {
        stackViewMode = mode;
        return this;
    }

    public Fragmentation debug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public void install() {
        installed = this;
    }
}
