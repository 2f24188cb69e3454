/* Stand-in (stubs/): the platform's infobase model, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.platform.services.model;

import java.util.UUID;

/**
 * A registered infobase: its name, connection string and UUID.
 */
public class InfobaseReference
{
    private final String name;
    private final String connectionString;
    private final UUID uuid;

    public InfobaseReference(String name, String connectionString, UUID uuid)
    {
        this.name = name;
        this.connectionString = connectionString;
        this.uuid = uuid;
    }

    public UUID getUuid()
    {
        return uuid;
    }

    /** A file or server infobase; web infobases cannot be designed. */
    public boolean isDesignable()
    {
        String connect = connectionString.toLowerCase();
        return connect.contains("file=") || connect.contains("srvr="); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public String toString()
    {
        return name;
    }
}
