/* Stand-in (stubs/): the IDE's model path labels, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.ui.util;

import com._1c.g5.v8.dt.bsl.model.Module;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Labels a module by the path of names from its project down to it: the project, the owner's
 * containers, the owner and the module, e.g. Project.Configuration.CommonModule.Util.Module.
 */
public final class Labeler
{
    private final List<Object> nodes;
    private final char separator;
    private Predicate<Object> filter = node -> true;

    private Labeler(List<Object> nodes, char separator)
    {
        this.nodes = nodes;
        this.separator = separator;
    }

    public static Labeler path(Module module, char separator)
    {
        List<Object> nodes = new ArrayList<>();
        if (module != null)
        {
            nodes.add(module);
            for (EObject object = module.getOwner(); object != null; object = object.eContainer())
            {
                nodes.add(object);
            }
            IProject project = getProject(module);
            if (project != null)
            {
                nodes.add(project);
            }
        }
        Collections.reverse(nodes);
        return new Labeler(nodes, separator);
    }

    /** The stand-in model has no grouping nodes between an owner and its container. */
    public Labeler skipCommonNode()
    {
        return this;
    }

    public Labeler filter(Predicate<Object> predicate)
    {
        filter = filter.and(predicate);
        return this;
    }

    /** Starts the path at the first node of that type. */
    public Labeler stopAfter(Class<?> type)
    {
        return startAt(type, 0);
    }

    /** Starts the path just below the first node of that type. */
    public Labeler stopBefore(Class<?> type)
    {
        return startAt(type, 1);
    }

    public String label()
    {
        return nodes.stream().filter(filter).map(Labeler::name)
            .collect(Collectors.joining(String.valueOf(separator)));
    }

    private Labeler startAt(Class<?> type, int skip)
    {
        for (int i = 0; i < nodes.size(); i++)
        {
            if (type.isInstance(nodes.get(i)))
            {
                Labeler labeler = new Labeler(new ArrayList<>(nodes.subList(i + skip, nodes.size())), separator);
                labeler.filter = filter;
                return labeler;
            }
        }
        return this;
    }

    private static String name(Object node)
    {
        if (node instanceof IProject)
        {
            return ((IProject)node).getName();
        }
        EObject object = (EObject)node;
        EStructuralFeature feature = object.eClass().getEStructuralFeature("name"); //$NON-NLS-1$
        Object name = feature == null ? null : object.eGet(feature);
        if (name == null)
        {
            return object.eClass().getName();
        }
        // a module by its kind (Module, ObjectModule), a metadata object as Type.Name (CommonModule.Util)
        return object instanceof Module || object.eContainer() == null ? String.valueOf(name)
            : object.eClass().getName() + '.' + name;
    }

    private static IProject getProject(Module module)
    {
        URI uri = module.eResource() == null ? null : module.eResource().getURI();
        if (uri == null || !uri.isPlatformResource())
        {
            return null;
        }
        IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(new Path(uri.toPlatformString(true)));
        return resource == null ? null : resource.getProject();
    }
}
