/*
 * Contract for objects that expose a text label through getLabel.
 */
package app.common.model;

public interface Labeled {

    String getLabel();
}
