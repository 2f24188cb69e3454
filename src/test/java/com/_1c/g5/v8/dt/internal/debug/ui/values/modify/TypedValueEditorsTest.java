package com._1c.g5.v8.dt.internal.debug.ui.values.modify;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The typed editors of the value dialog keep the value they are given until the user changes it.
 */
class TypedValueEditorsTest
{
    private final Shell shell = new Shell(Display.getCurrent());

    @AfterEach
    void dispose()
    {
        shell.dispose();
    }

    @Test
    void untouchedEditorsReturnTheGivenValue()
    {
        BslValueBooleanEditor booleanEditor = new BslValueBooleanEditor();
        booleanEditor.createContent(shell);
        booleanEditor.setValue(Boolean.TRUE);
        assertEquals(Boolean.TRUE, booleanEditor.getResult());

        Date date = new Date(1_000_000_000_000L);
        BslValueDateEditor dateEditor = new BslValueDateEditor();
        dateEditor.createContent(shell);
        dateEditor.setValue(date);
        assertEquals(date, dateEditor.getResult());
    }
}
