/* Stand-in (stubs/): the BSL language's services, registered for *.bsl in Xtext's and EMF's registries. */
package com._1c.g5.v8.dt.stubs.bsl;

import com._1c.g5.ides.ui.texteditor.xtext.embedded.CustomEmbeddedEditor;
import com._1c.g5.v8.dt.bsl.model.BslPackage;
import com._1c.g5.v8.dt.bsl.model.FeatureAccess;
import com._1c.g5.v8.dt.bsl.model.Method;
import com._1c.g5.v8.dt.bsl.model.Variable;
import com._1c.g5.v8.dt.bsl.resource.BslEObjectAtOffsetHelper;
import com._1c.g5.v8.dt.core.filesystem.IQualifiedNameFilePathConverter;
import com._1c.g5.v8.dt.core.platform.IResourceLookup;
import com._1c.g5.v8.dt.lcore.ui.editor.embedded.CustomEmbeddedEditorResourceProvider;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Provides;
import com.google.inject.name.Names;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.xtext.AbstractRule;
import org.eclipse.xtext.Constants;
import org.eclipse.xtext.Grammar;
import org.eclipse.xtext.IGrammarAccess;
import org.eclipse.xtext.Keyword;
import org.eclipse.xtext.RuleCall;
import org.eclipse.xtext.XtextFactory;
import org.eclipse.xtext.linking.ILinker;
import org.eclipse.xtext.nodemodel.ICompositeNode;
import org.eclipse.xtext.nodemodel.ILeafNode;
import org.eclipse.xtext.nodemodel.INode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;
import org.eclipse.xtext.parser.IEncodingProvider;
import org.eclipse.xtext.parser.IParser;
import org.eclipse.xtext.resource.DefaultLocationInFileProvider;
import org.eclipse.xtext.resource.EObjectAtOffsetHelper;
import org.eclipse.xtext.resource.ILocationInFileProvider;
import org.eclipse.xtext.resource.IContainer;
import org.eclipse.xtext.resource.IFragmentProvider;
import org.eclipse.xtext.resource.IResourceDescription;
import org.eclipse.xtext.resource.IResourceServiceProvider;
import org.eclipse.xtext.resource.SaveOptions;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.serializer.ISerializer;
import org.eclipse.xtext.ui.editor.embedded.EmbeddedEditorFactory;
import org.eclipse.xtext.ui.editor.embedded.IEditedResourceProvider;
import org.eclipse.xtext.util.IResourceScopeCache;
import org.eclipse.xtext.util.LazyStringInputStream;
import org.eclipse.xtext.util.Pair;
import org.eclipse.xtext.util.ReplaceRegion;
import org.eclipse.xtext.validation.IConcreteSyntaxValidator;
import org.eclipse.xtext.validation.IResourceValidator;

/**
 * The BSL language: its resource service provider over a small injector. get(Class) gives what
 * the debugger asks for: the offset helpers, ILocationInFileProvider, IResourceValidator,
 * IQualifiedNameFilePathConverter, IResourceLookup, the embedded editor factory and
 * IEditedResourceProvider.
 */
public final class BslLanguage
    implements IResourceServiceProvider
{
    public static final String NAME = "com._1c.g5.v8.dt.bsl.Bsl"; //$NON-NLS-1$
    public static final String FILE_EXTENSION = "bsl"; //$NON-NLS-1$

    private static final BslLanguage INSTANCE = new BslLanguage();

    private volatile Injector injector;

    private BslLanguage()
    {
    }

    public static BslLanguage getInstance()
    {
        return INSTANCE;
    }

    /** Registers the language for the file extension bsl with Xtext and EMF. */
    public static void register()
    {
        BslPackage.Model.PACKAGE.setEFactoryInstance(BslObjects.FACTORY);
        EPackage.Registry.INSTANCE.put(BslPackage.eNS_URI, BslPackage.Model.PACKAGE);
        IResourceServiceProvider.Registry.INSTANCE.getExtensionToFactoryMap().put(FILE_EXTENSION, INSTANCE);
        Resource.Factory.Registry.INSTANCE.getExtensionToFactoryMap().put(FILE_EXTENSION,
            (Resource.Factory)INSTANCE::createResource);
    }

    /** A new, empty BSL resource of that URI. */
    public XtextResource createResource(URI uri)
    {
        XtextResource resource = get(XtextResource.class);
        resource.setURI(uri);
        return resource;
    }

    /** Parses the text into a new resource of that URI in a resource set of its own. */
    public XtextResource parse(URI uri, String text)
    {
        XtextResource resource = createResource(uri);
        new ResourceSetImpl().getResources().add(resource);
        try
        {
            resource.load(new LazyStringInputStream(text, "UTF-8"), null); //$NON-NLS-1$
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
        return resource;
    }

    @Override
    public IResourceValidator getResourceValidator()
    {
        return get(IResourceValidator.class);
    }

    @Override
    public IResourceDescription.Manager getResourceDescriptionManager()
    {
        // Gives null, so Xtext's index and builder get no descriptions of BSL resources. A
        // language set up from Xtext's DefaultRuntimeModule gets a resource description manager
        // from it.
        return null;
    }

    @Override
    public IContainer.Manager getContainerManager()
    {
        // Also null, so BSL resources have no visible containers for Xtext's scoping. Xtext's
        // default module binds a state-based container manager.
        return null;
    }

    @Override
    public boolean canHandle(URI uri)
    {
        return FILE_EXTENSION.equals(uri.fileExtension());
    }

    @Override
    public IEncodingProvider getEncodingProvider()
    {
        return get(IEncodingProvider.class);
    }

    @Override
    public <T> T get(Class<T> type)
    {
        return getInjector().getInstance(type);
    }

    /** The language's injector, made on first use so that registering the language is quick. */
    private Injector getInjector()
    {
        if (injector == null)
        {
            synchronized (this)
            {
                if (injector == null)
                {
                    // The injector is built from this module alone, not on Xtext's
                    // DefaultRuntimeModule. Any service not bound here comes from Guice's
                    // just-in-time binding: the class itself, or the implementation named by an
                    // interface's @ImplementedBy. Otherwise creating it fails.
                    injector = Guice.createInjector(new RuntimeModule(this));
                }
            }
        }
        return injector;
    }

    /** The bindings of the language's injector. */
    private static final class RuntimeModule
        extends AbstractModule
    {
        private final BslLanguage language;

        RuntimeModule(BslLanguage language)
        {
            this.language = language;
        }

        @Override
        protected void configure()
        {
            bind(IResourceServiceProvider.class).toInstance(language);
            bindConstant().annotatedWith(Names.named(Constants.LANGUAGE_NAME)).to(NAME);
            bindConstant().annotatedWith(Names.named(Constants.FILE_EXTENSIONS)).to(FILE_EXTENSION);
            bind(IGrammarAccess.class).toInstance(new GrammarAccess());
            bind(IParser.class).to(BslParser.class);
            // names are resolved by the parser
            bind(ILinker.class).toInstance((model, consumer) -> {
                // nothing to link
            });
            bind(IFragmentProvider.class).toInstance(new IFragmentProvider()
            {
                @Override
                public String getFragment(EObject object, Fallback fallback)
                {
                    return fallback.getFragment(object);
                }

                @Override
                public EObject getEObject(Resource resource, String fragment, Fallback fallback)
                {
                    return fallback.getEObject(fragment);
                }
            });
            bind(ISerializer.class).to(SourceSerializer.class);
            bind(IConcreteSyntaxValidator.class).toInstance(new IConcreteSyntaxValidator()
            {
                @Override
                public boolean validateObject(EObject object, IDiagnosticAcceptor acceptor, Map<Object, Object> context)
                {
                    // Every object passes, with no diagnostics. Xtext's own concrete syntax
                    // validator checks objects against the grammar's constraints.
                    return true;
                }

                @Override
                public boolean validateRecursive(EObject object, IDiagnosticAcceptor acceptor, Map<Object, Object> context)
                {
                    return true;
                }
            });
            // The null cache recomputes every value it is asked for. Xtext's default binding
            // caches values per resource and evicts them when the resource changes.
            bind(IResourceScopeCache.class).toInstance(IResourceScopeCache.NullImpl.INSTANCE);
            bind(IEncodingProvider.class).to(IEncodingProvider.Runtime.class);
            bind(EObjectAtOffsetHelper.class).to(BslEObjectAtOffsetHelper.class);
            bind(ILocationInFileProvider.class).to(LocationInFileProvider.class);
            bind(IQualifiedNameFilePathConverter.class).toInstance(BslMetadata::getFilePath);
            bind(IResourceLookup.class).toInstance(uri -> {
                IResource resource = uri.isPlatformResource()
                    ? ResourcesPlugin.getWorkspace().getRoot().findMember(new Path(uri.toPlatformString(true))) : null;
                return resource == null ? null : resource.getProject();
            });
            bind(IEditedResourceProvider.class).to(CustomEmbeddedEditorResourceProvider.class);
        }

        @Provides
        EmbeddedEditorFactory embeddedEditorFactory()
        {
            return new EmbeddedEditorFactory(CustomEmbeddedEditor::new);
        }
    }

    /** The stand-in has no grammar model: its node model carries no grammar elements. */
    private static final class GrammarAccess
        implements IGrammarAccess
    {
        private final Grammar grammar = XtextFactory.eINSTANCE.createGrammar();

        GrammarAccess()
        {
            grammar.setName(NAME);
        }

        @Override
        public List<Pair<Keyword, Keyword>> findKeywordPairs(String leftKw, String rightKw)
        {
            return Collections.emptyList();
        }

        @Override
        public List<Keyword> findKeywords(String... keywords)
        {
            return Collections.emptyList();
        }

        @Override
        public List<RuleCall> findRuleCalls(AbstractRule... rules)
        {
            return Collections.emptyList();
        }

        @Override
        public Grammar getGrammar()
        {
            return grammar;
        }
    }

    /**
     * The significant region of a method or variable is its name, that of a feature access the name it
     * ends with (a.b: b), that of other objects their whole text (the node model has no grammar elements
     * to find name features by).
     */
    private static final class LocationInFileProvider
        extends DefaultLocationInFileProvider
    {
        @Override
        protected List<INode> getLocationNodes(EObject object)
        {
            String name = object instanceof Method ? ((Method)object).getName()
                : object instanceof Variable ? ((Variable)object).getName()
                : object instanceof FeatureAccess ? ((FeatureAccess)object).getName() : null;
            INode found = null;
            for (ILeafNode leaf : name == null ? List.<ILeafNode>of() : NodeModelUtils.getNode(object).getLeafNodes())
            {
                if (!leaf.isHidden() && leaf.getText().equalsIgnoreCase(name)
                    && (found == null || object instanceof FeatureAccess))
                {
                    found = leaf;
                }
            }
            return found == null ? super.getLocationNodes(object) : Collections.singletonList(found);
        }
    }

    /** Writes a model object as its source text. */
    private static final class SourceSerializer
        implements ISerializer
    {
        @Override
        public String serialize(EObject object)
        {
            ICompositeNode node = NodeModelUtils.getNode(object);
            return node == null ? "" : node.getText(); //$NON-NLS-1$
        }

        @Override
        public String serialize(EObject object, SaveOptions options)
        {
            return serialize(object);
        }

        @Override
        public void serialize(EObject object, Writer writer, SaveOptions options) throws IOException
        {
            writer.write(serialize(object));
        }

        @Override
        public ReplaceRegion serializeReplacement(EObject object, SaveOptions options)
        {
            ICompositeNode node = NodeModelUtils.getNode(object);
            return node == null ? null : new ReplaceRegion(node.getTotalOffset(), node.getTotalLength(), node.getText());
        }
    }
}
