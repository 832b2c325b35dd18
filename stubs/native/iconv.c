/*
 * Stand-in for libiconv (libiconv.so of the Android ZBar bindings): an empty native library.
 * VQRReaderActivity and VBarcodeReaderActivity call System.loadLibrary("iconv") before using ZBar;
 * the ZBar stand-in (stubs/net/sourceforge/zbar) decodes with ZXing in plain Java and needs no
 * native code, so this library only has to load. Built at build time with
 *   gcc -shared -fPIC -o target/native/libiconv.so stubs/native/iconv.c
 * and found through -Djava.library.path=target/native.
 */
