/* Stand-in (stubs/): the platform's process encoding, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.platform.services.core.runtimes;

import java.nio.charset.Charset;

public interface IProcessEncodingProvider
{
    boolean isDefault();

    Charset getOutputEncoding();
}
