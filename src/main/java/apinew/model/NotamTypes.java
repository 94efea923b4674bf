/*
 * Integer tags that tell a plain NOTAM (0) from a SNOWTAM (1).
 */
package apinew.model;

public interface NotamTypes {

    @interface NotamType{}

    int TYPE_NOTAM = 0;
    int TYPE_SNOWTAM = 1;

}
