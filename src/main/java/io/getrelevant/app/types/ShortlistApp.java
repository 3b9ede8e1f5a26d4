/*
 * Pairs an integer id with a color string, both set by the constructor.
 */
package io.getrelevant.app.types;

public class ShortlistApp {
    public int _id;
    public String _color;

    public ShortlistApp(int id, String color) {
        _id = id;
        _color = color;
    }
}
