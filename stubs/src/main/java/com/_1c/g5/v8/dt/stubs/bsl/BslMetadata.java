/* Stand-in (stubs/): the IDE's metadata of configuration projects: the owners of BSL modules and their files. */
package com._1c.g5.v8.dt.stubs.bsl;

import com._1c.g5.v8.dt.bsl.model.BslPackage;
import com._1c.g5.v8.dt.bsl.model.Module;
import com._1c.g5.v8.dt.core.platform.IConfigurationProject;
import com._1c.g5.v8.dt.core.platform.IConfigurationProvider;
import com._1c.g5.v8.dt.debug.core.model.IBslModuleLocator;
import com._1c.g5.v8.dt.metadata.mdclass.CommonAttribute;
import com._1c.g5.v8.dt.metadata.mdclass.Configuration;
import com._1c.g5.v8.dt.stubs.bsl.BslObjects.BslObject;
import com._1c.g5.v8.dt.stubs.platform.V8ProjectManager;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.emf.common.util.ECollections;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.resource.XtextResource;

/**
 * A configuration project's modules by the IDE's file layout: src/CommonModules/Util/Module.bsl is the
 * module of the common module Util, src/Catalogs/Items/ObjectModule.bsl that of the catalog Items,
 * src/Configuration/*.bsl those of the configuration. Each project has one Configuration holding the
 * owners (CommonModule, Catalog, Document, DataProcessor, Report), which reference their module by
 * the feature "module". Modules are parsed from their files and kept until a file changes.
 */
public final class BslMetadata
    implements IBslModuleLocator, IConfigurationProvider
{
    /** The owner kinds and their folders under src/. */
    private static final String[][] KINDS = { { "CommonModule", "CommonModules" }, { "Catalog", "Catalogs" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        { "Document", "Documents" }, { "DataProcessor", "DataProcessors" }, { "Report", "Reports" } }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
    private static final String CONFIGURATION = "Configuration"; //$NON-NLS-1$

    private static final EPackage PACKAGE = EcoreFactory.eINSTANCE.createEPackage();
    private static final EClass MD_OBJECT = eClass("MdObject", null); //$NON-NLS-1$
    private static final EAttribute NAME = EcoreFactory.eINSTANCE.createEAttribute();
    private static final EReference MODULE = EcoreFactory.eINSTANCE.createEReference();
    private static final EReference OBJECTS = EcoreFactory.eINSTANCE.createEReference();
    private static final EClass CONFIGURATION_CLASS = eClass(CONFIGURATION, MD_OBJECT);
    private static final Map<String, EClass> OWNER_CLASSES = new HashMap<>();

    static
    {
        PACKAGE.setName("md"); //$NON-NLS-1$
        PACKAGE.setNsURI("http://md/stand-in"); //$NON-NLS-1$
        NAME.setName("name"); //$NON-NLS-1$
        NAME.setEType(EcorePackage.Literals.ESTRING);
        MD_OBJECT.getEStructuralFeatures().add(NAME);
        MD_OBJECT.setAbstract(true);
        MODULE.setName("module"); //$NON-NLS-1$
        MODULE.setEType(BslPackage.Literals.MODULE);
        MD_OBJECT.getEStructuralFeatures().add(MODULE);
        OBJECTS.setName("objects"); //$NON-NLS-1$
        OBJECTS.setEType(MD_OBJECT);
        OBJECTS.setContainment(true);
        OBJECTS.setUpperBound(-1);
        CONFIGURATION_CLASS.getEStructuralFeatures().add(OBJECTS);
        for (String[] kind : KINDS)
        {
            OWNER_CLASSES.put(kind[1], eClass(kind[0], MD_OBJECT));
        }
    }

    private final Map<IProject, ConfigurationImpl> configurations = new HashMap<>();
    private final Map<IFile, Parsed> modules = new HashMap<>();

    /** The configuration of a project. */
    public static class ConfigurationImpl
        extends DynamicEObjectImpl
        implements Configuration
    {
        public ConfigurationImpl()
        {
            eSetClass(CONFIGURATION_CLASS);
        }

        /** The stand-in metadata has no common attributes. */
        @Override
        public EList<CommonAttribute> getCommonAttributes()
        {
            return ECollections.emptyEList();
        }
    }

    private static final class Parsed
    {
        final long stamp;
        final Module module;

        Parsed(long stamp, Module module)
        {
            this.stamp = stamp;
            this.module = module;
        }
    }

    private static EClass eClass(String name, EClass superType)
    {
        EClass eClass = EcoreFactory.eINSTANCE.createEClass();
        eClass.setName(name);
        if (superType != null)
        {
            eClass.getESuperTypes().add(superType);
        }
        PACKAGE.getEClassifiers().add(eClass);
        return eClass;
    }

    /**
     * The project-relative file of a module by its qualified name: Type.Name[.ModuleKind], e.g.
     * CommonModule.X is src/CommonModules/X/Module.bsl; Configuration.Kind is src/Configuration/Kind.bsl.
     */
    public static String getFilePath(String qualifiedName)
    {
        String[] parts = qualifiedName.split("\\."); //$NON-NLS-1$
        if (CONFIGURATION.equals(parts[0]))
        {
            return "src/Configuration/" + (parts.length > 1 ? parts[1] : "ManagedApplicationModule") + '.' + BslLanguage.FILE_EXTENSION; //$NON-NLS-1$ //$NON-NLS-2$
        }
        String folder = parts[0] + 's';
        for (String[] kind : KINDS)
        {
            if (kind[0].equals(parts[0]))
            {
                folder = kind[1];
            }
        }
        return "src/" + folder + '/' + (parts.length > 1 ? parts[1] : "") + '/' //$NON-NLS-1$ //$NON-NLS-2$
            + (parts.length > 2 ? parts[2] : "Module") + '.' + BslLanguage.FILE_EXTENSION; //$NON-NLS-1$
    }

    @Override
    public Module getProxyModuleWithOwner(IResource resource)
    {
        return resource instanceof IFile && BslLanguage.FILE_EXTENSION.equals(resource.getFileExtension())
            && resource.exists() ? getModule((IFile)resource) : null;
    }

    @Override
    public synchronized Collection<Configuration> getConfigurations()
    {
        List<Configuration> result = new ArrayList<>();
        for (IConfigurationProject project : new V8ProjectManager().getProjects(IConfigurationProject.class))
        {
            result.add(getConfiguration(project.getProject()));
        }
        return result;
    }

    /** The configuration of the project, made on first use. */
    @Override
    public synchronized ConfigurationImpl getConfiguration(IProject project)
    {
        return configurations.computeIfAbsent(project, key -> {
            ConfigurationImpl configuration = new ConfigurationImpl();
            configuration.eSet(NAME, key.getName());
            return configuration;
        });
    }

    /** The module of a .bsl file with its owner, parsed again when the file has changed. */
    public synchronized Module getModule(IFile file)
    {
        Parsed parsed = modules.get(file);
        if (parsed == null || parsed.stamp != file.getModificationStamp())
        {
            XtextResource resource = BslLanguage.getInstance().parse(
                URI.createPlatformResourceURI(file.getFullPath().toString(), true), read(file));
            BslObject module = (BslObject)resource.getContents().get(0);
            module.set(BslPackage.Literals.MODULE__NAME, file.getFullPath().removeFileExtension().lastSegment());
            EObject owner = getOwner(file);
            module.set(BslPackage.Literals.MODULE__OWNER, owner);
            if (owner != null && owner.eClass() != CONFIGURATION_CLASS)
            {
                owner.eSet(MODULE, module);
            }
            parsed = new Parsed(file.getModificationStamp(), (Module)module);
            modules.put(file, parsed);
        }
        return parsed.module;
    }

    private EObject getOwner(IFile file)
    {
        IPath path = file.getProjectRelativePath();
        if (path.segmentCount() < 3 || !"src".equals(path.segment(0))) //$NON-NLS-1$
        {
            return null;
        }
        ConfigurationImpl configuration = getConfiguration(file.getProject());
        if (CONFIGURATION.equals(path.segment(1)) && path.segmentCount() == 3)
        {
            return configuration;
        }
        EClass ownerClass = OWNER_CLASSES.get(path.segment(1));
        if (ownerClass == null || path.segmentCount() != 4)
        {
            return null;
        }
        @SuppressWarnings("unchecked")
        EList<EObject> objects = (EList<EObject>)configuration.eGet(OBJECTS);
        for (EObject object : objects)
        {
            if (object.eClass() == ownerClass && path.segment(2).equals(object.eGet(NAME)))
            {
                return object;
            }
        }
        EObject owner = EcoreUtil.create(ownerClass);
        owner.eSet(NAME, path.segment(2));
        objects.add(owner);
        return owner;
    }

    /** The file's text in its charset, without a byte order mark. */
    static String read(IFile file)
    {
        try (InputStream in = file.getContents(true))
        {
            String text = new String(in.readAllBytes(), Charset.forName(file.getCharset()));
            return text.startsWith("\uFEFF") ? text.substring(1) : text; //$NON-NLS-1$
        }
        catch (IOException | CoreException e)
        {
            return ""; //$NON-NLS-1$
        }
    }
}
