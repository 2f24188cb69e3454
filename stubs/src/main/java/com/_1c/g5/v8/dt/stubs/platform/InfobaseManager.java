/*
 * Stand-in (stubs/): the infobase manager. It reads the registered infobases from a list file in the
 * runtime's own format (ibases.v8i), named by the system property stubs.ibases:
 *
 *   [Demo]
 *   Connect=File="/path/to/infobase";
 *   ID=0b1c5e2a-1f5e-4a8c-9b1d-3c4e5f6a7b8c
 *
 * Without the property no infobase is registered, and the infobase list cannot be kept: persistence is not
 * supported.
 */
package com._1c.g5.v8.dt.stubs.platform;

import com._1c.g5.v8.dt.platform.services.core.infobases.IInfobaseManager;
import com._1c.g5.v8.dt.platform.services.model.InfobaseReference;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class InfobaseManager
    implements IInfobaseManager
{
    public static final String LIST_PROPERTY = "stubs.ibases"; //$NON-NLS-1$

    @Override
    public boolean isPersistenceSupported()
    {
        return System.getProperty(LIST_PROPERTY) != null;
    }

    /** The infobases of the list file, in its order. */
    public List<InfobaseReference> getAll()
    {
        String file = System.getProperty(LIST_PROPERTY);
        if (file == null)
        {
            return List.of();
        }
        try
        {
            return parse(Files.readAllLines(Path.of(file), StandardCharsets.UTF_8));
        }
        catch (IOException e)
        {
            return List.of();
        }
    }

    static List<InfobaseReference> parse(List<String> lines)
    {
        List<InfobaseReference> result = new ArrayList<>();
        String name = null;
        String connect = null;
        String id = null;
        for (String raw : lines)
        {
            String line = raw.strip().replace("\uFEFF", ""); //$NON-NLS-1$ //$NON-NLS-2$
            if (line.startsWith("[") && line.endsWith("]")) //$NON-NLS-1$ //$NON-NLS-2$
            {
                add(result, name, connect, id);
                name = line.substring(1, line.length() - 1);
                connect = null;
                id = null;
            }
            else if (line.startsWith("Connect=")) //$NON-NLS-1$
            {
                connect = line.substring("Connect=".length()); //$NON-NLS-1$
            }
            else if (line.startsWith("ID=")) //$NON-NLS-1$
            {
                id = line.substring("ID=".length()); //$NON-NLS-1$
            }
        }
        add(result, name, connect, id);
        return result;
    }

    private static void add(List<InfobaseReference> result, String name, String connect, String id)
    {
        if (name != null && connect != null && id != null)
        {
            result.add(new InfobaseReference(name, connect, UUID.fromString(id)));
        }
    }
}
