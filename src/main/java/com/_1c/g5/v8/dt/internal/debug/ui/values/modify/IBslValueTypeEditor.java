package com._1c.g5.v8.dt.internal.debug.ui.values.modify;

import org.eclipse.swt.widgets.Composite;

/**
 * Editor of variable of specific type. Provides ability to create and fill the SWT content, that could be used to get
 * string representation of value.
 * 
 *
 * @param <T>
 *            type, which is handled by this editor
 */
public interface IBslValueTypeEditor<T>
{
    /**
     * Creates the SWT content of the editor. Typically, only one call of this method is allowed
     * 
     * @param parent
     *            parent composite
     */
    void createContent(Composite parent);

    /**
     * Sets value for the editor
     * 
     * @param value
     *            value of type T
     */
    void setValue(T value);

    /**
     * Returns string value of variable
     * 
     * @return string value
     */
    T getResult();

    /**
     * Returns modification type of this variable
     * 
     * @return modification type of this variable
     */
    Class<T> getModificationType();

    /**
     * Returns short human-visible name of subclass. For example, "Decimal".
     * 
     * @return type label
     */
    String getLabel();
}
