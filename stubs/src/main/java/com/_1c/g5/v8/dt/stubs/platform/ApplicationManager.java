/* Stand-in (stubs/): the applications of a project; a project's application is its associated infobase, identified by the infobase UUID. */
package com._1c.g5.v8.dt.stubs.platform;

import com._1c.g5.v8.dt.platform.services.core.infobases.IInfobaseAssociationManager;
import com.e1c.g5.dt.applications.IApplication;
import com.e1c.g5.dt.applications.IApplicationManager;

import java.util.Optional;

import org.eclipse.core.resources.IProject;

public class ApplicationManager
    implements IApplicationManager
{
    private final IInfobaseAssociationManager associationManager;

    public ApplicationManager(IInfobaseAssociationManager associationManager)
    {
        this.associationManager = associationManager;
    }

    @Override
    public Optional<? extends IApplication> getApplication(IProject project, String id)
    {
        return associationManager.getAssociation(project)
            .map(association -> association.getDefaultInfobase().getUuid().toString())
            .filter(id::equals)
            .map(uuid -> () -> uuid);
    }
}
