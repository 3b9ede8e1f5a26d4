/*
 * Categories a Variable can belong to, stored in its _type field.
 */
package io.getrelevant.app.types;

public enum VariableType {
    Event,
    Action,
    Device,
    Custom
}
