/* Stand-in (stubs/): the IDE's common HTTP helpers, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.common;

import java.net.URI;
import java.net.URISyntaxException;

public final class HttpUtil
{
    /** Whether the text is an absolute http or https URL with a host. */
    public static boolean isValidUrl(String url)
    {
        if (url == null || url.isEmpty())
        {
            return false;
        }
        try
        {
            URI uri = new URI(url);
            return ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme())) //$NON-NLS-1$ //$NON-NLS-2$
                && uri.getHost() != null;
        }
        catch (URISyntaxException e)
        {
            return false;
        }
    }

    private HttpUtil()
    {
    }
}
