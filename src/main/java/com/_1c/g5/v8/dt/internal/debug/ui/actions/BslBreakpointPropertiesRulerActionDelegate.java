/*
 * Ruler action delegate that creates a BslBreakpointPropertiesRulerAction bound to the given text
 * editor and its vertical ruler info.
 */
package com._1c.g5.v8.dt.internal.debug.ui.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.texteditor.AbstractRulerActionDelegate;
import org.eclipse.ui.texteditor.ITextEditor;

public class BslBreakpointPropertiesRulerActionDelegate
    extends AbstractRulerActionDelegate
{

    @Override
    protected IAction createAction(ITextEditor editor, IVerticalRulerInfo rulerInfo)
    {
        return new BslBreakpointPropertiesRulerAction(editor, rulerInfo);
    }

}
