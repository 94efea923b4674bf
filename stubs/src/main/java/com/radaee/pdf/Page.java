// Stand-in for the RadaeePDF renderer (not served): Page type; pages render whole, so there is nothing to cancel.
package com.radaee.pdf;

public class Page {
    public class Annotation {
    }

    public void RenderCancel() {
    }
}
