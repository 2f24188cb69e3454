/* Stand-in (stubs/): the platform's infobase services, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.platform.services.core.infobases;

import java.util.Optional;

import org.eclipse.core.resources.IProject;

public interface IInfobaseAssociationManager
{
    Optional<IInfobaseAssociation> getAssociation(IProject project);
}
