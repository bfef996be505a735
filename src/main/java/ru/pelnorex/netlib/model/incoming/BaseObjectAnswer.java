/*
 * Contract for models that expose an id and copy state from another instance.
 */
package ru.pelnorex.netlib.model.incoming;

public abstract class BaseObjectAnswer {
    public BaseObjectAnswer() {
    }

    public abstract String getId();

    public abstract void copy(Object item);
}
