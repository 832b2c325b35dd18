// Stand-in for ZBar's Config (net.sourceforge.zbar, Android ZBar bindings): the configuration
// constants the app passes to the ImageScanner stand-in, with ZBar's values.
package net.sourceforge.zbar;

public class Config {

    /** Scan density in the x direction: every Nth column is scanned. */
    public static final int X_DENSITY = 0x100;
    /** Scan density in the y direction: every Nth row is scanned. */
    public static final int Y_DENSITY = 0x101;

    private Config() {
    }
}
