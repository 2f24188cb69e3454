/* Stand-in (stubs/): the IDE's end-of-line text painter, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.common.ui.text;

import org.eclipse.swt.custom.StyledText;

public interface IAtLineProcessStrategy
{
    /** Text appended to a line's own text. */
    String process(StyledText textWidget, AtLineInfo info);

    boolean canProcess(AtLineInfo info);
}
