/* Stand-in (stubs/): the language core's hover extension, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.lcore.hover;

import org.eclipse.jface.text.ITextViewer;

public interface ITextHoverExtension3
{
    /** Whether the hover applies at the offset; -1 stands for any offset. */
    boolean isEnabled(ITextViewer textViewer, int offset);
}
