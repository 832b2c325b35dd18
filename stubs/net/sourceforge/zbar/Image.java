// Stand-in for ZBar's Image (net.sourceforge.zbar, Android ZBar bindings): a camera frame whose first
// width*height bytes are the grey (Y800 / Y plane of NV21) luminance data, for the ImageScanner stand-in.
package net.sourceforge.zbar;

public class Image {

    private final int width;
    private final int height;
    private byte[] data;

    /**
     * The format argument is ignored here, unlike ZBar, which records it.
     */
    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
