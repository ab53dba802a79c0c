/*
 * Mutable holder for two strings, first and second, with plain getters and setters; both stay null
 * until set.
 */
package app.model;

public class TextPair {

    String first;
    String second;

    public String getFirst() {
        return this.first;
    }

    public String getSecond() {
        return this.second;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public void setSecond(String second) {
        this.second = second;
    }

}
