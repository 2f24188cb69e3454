/* Stand-in (stubs/): the debug core's utilities, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.debug.util;

import com._1c.g5.v8.dt.bsl.model.Module;

import org.eclipse.xtext.nodemodel.ICompositeNode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;

public final class DebugNodeModelUtils
{
    /** The module's source text. */
    public static String getModuleResourceContent(Module module)
    {
        ICompositeNode node = NodeModelUtils.getNode(module);
        return node == null ? "" : node.getRootNode().getText(); //$NON-NLS-1$
    }

    /** The offset of the start of that 1-based line, where an inserted statement parses in its scope. */
    public static int getValidModuleResourceOffset(Module module, int line)
    {
        String content = getModuleResourceContent(module);
        int offset = 0;
        for (int i = 1; i < line && offset >= 0; i++)
        {
            offset = content.indexOf('\n', offset) + 1;
            if (offset == 0)
            {
                return content.length();
            }
        }
        return offset;
    }

    private DebugNodeModelUtils()
    {
    }
}
