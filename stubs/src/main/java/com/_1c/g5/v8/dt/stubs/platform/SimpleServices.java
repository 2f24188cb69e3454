/* Stand-in (stubs/): the platform services the debug UI only injects or asks little of. */
package com._1c.g5.v8.dt.stubs.platform;

import com._1c.g5.v8.dt.platform.services.core.runtimes.IProcessEncodingProvider;
import com._1c.g5.v8.dt.platform.services.core.runtimes.environments.IResolvableRuntimeInstallationManager;
import com._1c.g5.v8.dt.platform.version.IRuntimeVersionSupport;

import java.nio.charset.Charset;

public final class SimpleServices
{
    /** Runtime processes write in the platform's default encoding. */
    public static final IProcessEncodingProvider PROCESS_ENCODING = new IProcessEncodingProvider()
    {
        @Override
        public boolean isDefault()
        {
            return true;
        }

        @Override
        public Charset getOutputEncoding()
        {
            return Charset.defaultCharset();
        }
    };

    /** No runtime installations are managed here. */
    public static final IResolvableRuntimeInstallationManager RUNTIME_INSTALLATIONS =
        new IResolvableRuntimeInstallationManager()
        {
        };

    /** No runtime versions are managed here. */
    public static final IRuntimeVersionSupport RUNTIME_VERSIONS = new IRuntimeVersionSupport()
    {
    };

    private SimpleServices()
    {
    }
}
