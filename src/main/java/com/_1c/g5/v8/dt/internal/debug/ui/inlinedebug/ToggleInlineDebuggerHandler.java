/*
 * Handles the inline debugger toggle command. HandlerUtil.toggleCommandState flips the command's
 * stored state and returns the state it had before, so its negation is the new setting passed to
 * the injected service.
 */
package com._1c.g5.v8.dt.internal.debug.ui.inlinedebug;

import com.google.inject.Inject;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Обработчик, инвертирующий состояние выбранного чекбокса inline debugger
 * 
 */
public class ToggleInlineDebuggerHandler
    extends AbstractHandler
{
    @Inject
    private IInlineDebuggerService inlineDebuggerService;

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException
    {
        boolean wasEnabled = HandlerUtil.toggleCommandState(event.getCommand());
        inlineDebuggerService.setEnabled(!wasEnabled);
        return null;
    }
}
