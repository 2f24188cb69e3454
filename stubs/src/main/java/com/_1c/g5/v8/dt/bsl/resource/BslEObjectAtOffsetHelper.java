/* Stand-in (stubs/): the BSL language's offset helper, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.bsl.resource;

import org.eclipse.xtext.resource.EObjectAtOffsetHelper;

public class BslEObjectAtOffsetHelper
    extends EObjectAtOffsetHelper
{
}
