/* Stand-in (stubs/): the platform's infobase services, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.platform.services.core.infobases;

public interface IInfobaseManager
{
    boolean isPersistenceSupported();
}
