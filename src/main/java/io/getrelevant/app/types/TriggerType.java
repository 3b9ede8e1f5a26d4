/*
 * Two trigger roles, matching the primary and secondary slots of Triggers.
 */
package io.getrelevant.app.types;

public enum TriggerType {
    Primary,
    Secondary,
}
