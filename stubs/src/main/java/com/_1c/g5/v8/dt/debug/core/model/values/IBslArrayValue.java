/* Stand-in (stubs/): the debug core's value model, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.debug.core.model.values;

public interface IBslArrayValue
    extends IBslIndexedValue
{
}
