package io.getrelevant.appengine;

import org.mozilla.javascript.WrapFactory;

/**
 * Hands Java strings, numbers and booleans to the script as JavaScript primitives,
 * so an applet can compare and concatenate them as its own.
 */
public class EnhancedWrapFactory extends WrapFactory {

    public EnhancedWrapFactory() {
        setJavaPrimitiveWrap(false);
    }
}
