// Stand-in for ZBar's ImageScanner (net.sourceforge.zbar, Android ZBar bindings): hands decoding on
// to ZXing (MultiFormatReader over a PlanarYUVLuminanceSource of the frame's grey plane) and keeps the
// codes found as the SymbolSet of the last scan, so the code readers run without the ZBar native library.
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImageScanner {

    private SymbolSet results = new SymbolSet(Collections.<Symbol>emptyList());

    /** ZXing has no scan density, so X_DENSITY / Y_DENSITY change nothing in what is found. */
    public void setConfig(int symbology, int config, int value) {
    }

    /** Decodes every code in the image; returns how many were found (0 for none). */
    public int scanImage(Image image) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.getData(),
                image.getWidth(), image.getHeight(), 0, 0, image.getWidth(), image.getHeight(), false);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);

        // Codes with the same text are counted once here, whereas ZBar reports every symbol it
        // finds.
        Set<String> found = new LinkedHashSet<>();
        try {
            Result[] decoded = new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(bitmap, hints);
            for (Result result : decoded) {
                found.add(result.getText());
            }
        } catch (NotFoundException e) {
            // No code in this frame.
        }

        List<Symbol> symbols = new ArrayList<>();
        for (String text : found) {
            symbols.add(new Symbol(text));
        }
        results = new SymbolSet(symbols);
        return symbols.size();
    }

    public SymbolSet getResults() {
        return results;
    }
}
