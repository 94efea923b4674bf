// Stand-in for the RadaeePDF renderer (not served): PDFPageView type.
package com.radaee.view;

public class PDFPageView {
}
