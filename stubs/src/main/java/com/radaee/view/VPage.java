// Stand-in for the RadaeePDF renderer (not served): VPage type used in a listener signature.
package com.radaee.view;

public class VPage {
}
