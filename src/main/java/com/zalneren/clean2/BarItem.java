/*
 * Pairs a color with a message, and is Serializable so it can be passed in a Bundle or Intent.
 */
package com.zalneren.clean2;

import java.io.Serializable;

public class BarItem implements Serializable {
    private static final long serialVersionUID = 1L;
    private int _color;
    private String _message;

    public BarItem(int color, String message) {
        _color = color;
        _message = message;
    }

    public int getColor()
    {
        return _color;
    }

    public String getMessage()
    {
        return _message;
    }

    /**
     * This overload takes an int and compares only the color. It does not override Object.equals,
     * so collection lookups such as contains do not use it.
     */
    public boolean equals(int color)
    {
        return getColor() == color;
    }
}
