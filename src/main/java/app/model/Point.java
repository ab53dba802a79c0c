/*
 * Mutable pair of float x and y values with plain getters and setters; both start at 0.
 */
package app.model;

public class Point {

    float x;
    float y;

    public float getX() {
        return this.x;
    }

    public float getY() {
        return this.y;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

}
