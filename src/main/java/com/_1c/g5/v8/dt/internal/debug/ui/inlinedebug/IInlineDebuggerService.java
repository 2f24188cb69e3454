package com._1c.g5.v8.dt.internal.debug.ui.inlinedebug;

import com._1c.g5.v8.dt.bsl.ui.editor.BslXtextEditor;
import com._1c.g5.v8.dt.debug.core.model.IBslStackFrame;

import org.eclipse.swt.graphics.RGB;

/**
 * Service for managing inline debug
 *
 */
public interface IInlineDebuggerService
{

    /**
     * Shows values of variables in columns on top of selected text in the editor
     * @param editor current editor
     * @param stackFrame stackFrame which shows values
     */
    public void displayInlineDebugging(BslXtextEditor editor, IBslStackFrame stackFrame);

    /**
     * @return true if inline debug is enabled
     */
    public boolean isEnabled();

    /**
     * Enables or disables inline debug
     * @param isEnabled value
     */
    public void setEnabled(boolean isEnabled);

    /**
     * Sets text color for inline debug text
     * @param rgb color
     */
    public void setColor(RGB rgb);
}
