/*
 * Stand-in (stubs/): the infobase associations. A project's association is kept with the project, in
 * its preferences (.settings/com._1c.g5.v8.dt.stubs.prefs): infobase=<the UUID of a registered infobase>.
 */
package com._1c.g5.v8.dt.stubs.platform;

import com._1c.g5.v8.dt.platform.services.core.infobases.IInfobaseAssociation;
import com._1c.g5.v8.dt.platform.services.core.infobases.IInfobaseAssociationManager;
import com._1c.g5.v8.dt.platform.services.core.infobases.InfobaseReferences;
import com._1c.g5.v8.dt.platform.services.model.InfobaseReference;
import com._1c.g5.v8.dt.stubs.StubsPlugin;

import java.util.Optional;
import java.util.UUID;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;

public class InfobaseAssociationManager
    implements IInfobaseAssociationManager
{
    public static final String NODE = StubsPlugin.ID;
    public static final String KEY = "infobase"; //$NON-NLS-1$

    private final InfobaseManager infobaseManager;

    public InfobaseAssociationManager(InfobaseManager infobaseManager)
    {
        this.infobaseManager = infobaseManager;
    }

    @Override
    public Optional<IInfobaseAssociation> getAssociation(IProject project)
    {
        String uuid = project.isOpen() ? new ProjectScope(project).getNode(NODE).get(KEY, null) : null;
        InfobaseReference infobase =
            uuid == null ? null : InfobaseReferences.findByUuid(UUID.fromString(uuid), infobaseManager.getAll());
        return infobase == null ? Optional.empty() : Optional.of(() -> infobase);
    }
}
