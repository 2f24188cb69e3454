/* Stand-in (stubs/): the debug core's value model, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.debug.core.model.values;

import com._1c.g5.v8.dt.debug.core.model.IBslVariable;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IIndexedValue;

public interface IBslIndexedValue
    extends IBslValue, IIndexedValue
{
    @Override
    int getSize() throws DebugException;

    @Override
    IBslVariable[] getVariables(int offset, int length) throws DebugException;

    IBslVariable[] getContextChildren() throws DebugException;
}
