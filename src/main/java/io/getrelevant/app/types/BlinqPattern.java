/*
 * Four pattern names; ordinal() and values() follow this declaration order, so reordering changes
 * them.
 */
package io.getrelevant.app.types;

public enum BlinqPattern {
    Call,
    General,
    Message,
    Glow,
}
