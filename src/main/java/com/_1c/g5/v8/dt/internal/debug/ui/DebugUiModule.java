/*
 * Guice bindings for the debug UI: source display resolves to the caching BSL implementation, and
 * there is one shared inline debugger service.
 */
package com._1c.g5.v8.dt.internal.debug.ui;

import com._1c.g5.v8.dt.internal.debug.ui.inlinedebug.IInlineDebuggerService;
import com._1c.g5.v8.dt.internal.debug.ui.inlinedebug.InlineDebuggerService;
import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import org.eclipse.debug.ui.sourcelookup.ISourceDisplay;

public class DebugUiModule
    extends AbstractModule
{
    @Override
    protected void configure()
    {
        bind(ISourceDisplay.class).to(CachingBslSourceDisplay.class).in(Singleton.class);
        bind(InlineDebuggerService.class).in(Singleton.class);
        // The interface maps to the class bound as a singleton above, so both keys yield the same
        // instance.
        bind(IInlineDebuggerService.class).to(InlineDebuggerService.class);
    }

}
