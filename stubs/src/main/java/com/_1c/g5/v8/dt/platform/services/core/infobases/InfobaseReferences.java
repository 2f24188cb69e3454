/* Stand-in (stubs/): the platform's infobase services, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.platform.services.core.infobases;

import com._1c.g5.v8.dt.platform.services.model.InfobaseReference;

import java.util.List;
import java.util.UUID;

public final class InfobaseReferences
{
    /** The infobase of that UUID in the list, or null. */
    public static InfobaseReference findByUuid(UUID uuid, List<InfobaseReference> infobases)
    {
        if (infobases != null)
        {
            for (InfobaseReference infobase : infobases)
            {
                if (infobase.getUuid().equals(uuid))
                {
                    return infobase;
                }
            }
        }
        return null;
    }

    /** Whether the infobase can be opened in the designer. */
    public static boolean isDesignable(InfobaseReference infobase)
    {
        return infobase.isDesignable();
    }

    private InfobaseReferences()
    {
    }
}
