// Stand-in for the RadaeePDF renderer (not served): PDFAssetStream type; the viewer only closes it.
package com.radaee.util;

public class PDFAssetStream {
    public void close() {
    }
}
