/*
 * Implements Labeled with a label fixed at construction and no setter.
 */
package app.model;

import app.common.model.Labeled;

public class LabelText implements Labeled {

    private String label;

    public LabelText(String label) {
        this.label = label;
    }

    @Override
    public String getLabel() {
        return this.label;
    }
}
