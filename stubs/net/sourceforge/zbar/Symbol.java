// Stand-in for ZBar's Symbol (net.sourceforge.zbar, Android ZBar bindings): one decoded code.
package net.sourceforge.zbar;

public class Symbol {

    private final String data;

    Symbol(String data) {
        this.data = data;
    }

    /** The decoded text of the code. */
    public String getData() {
        return data;
    }
}
