// Stand-in for the RadaeePDF renderer (not served): PDFHttpStream type; the viewer only closes it.
package com.radaee.util;

public class PDFHttpStream {
    public void close() {
    }
}
