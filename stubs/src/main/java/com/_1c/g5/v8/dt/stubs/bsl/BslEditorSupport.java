/* Stand-in (stubs/): the BSL editor's document provider, viewer configuration and text hover host. */
package com._1c.g5.v8.dt.stubs.bsl;

import com._1c.g5.v8.dt.bsl.ui.editor.BslXtextDocument;
import com._1c.g5.v8.dt.lcore.hover.ITextHoverExtension3;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextHoverExtension;
import org.eclipse.jface.text.ITextHoverExtension2;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.editors.text.FileDocumentProvider;
import org.eclipse.ui.editors.text.TextSourceViewerConfiguration;
import org.eclipse.ui.texteditor.IDocumentProvider;

/**
 * What the BSL editor is made of: a document provider whose documents are {@link BslXtextDocument}s
 * with the parsed module, and a viewer configuration whose text hover asks the hovers contributed to
 * {@value #HOVERS_POINT} before the text editor's own.
 */
public final class BslEditorSupport
{
    /** The extension point of the BSL editor's text hovers: elements hover, attribute class. */
    public static final String HOVERS_POINT = "com._1c.g5.v8.dt.stubs.bslEditorHovers"; //$NON-NLS-1$

    public static IDocumentProvider createDocumentProvider()
    {
        return new FileDocumentProvider()
        {
            @Override
            protected IDocument createEmptyDocument()
            {
                return new BslXtextDocument();
            }

            @Override
            protected IDocument createDocument(Object element) throws CoreException
            {
                IDocument document = super.createDocument(element);
                if (document instanceof BslXtextDocument)
                {
                    ((BslXtextDocument)document).setResource(BslLanguage.getInstance().createResource(getUri(element)));
                }
                return document;
            }
        };
    }

    /** The URI of an editor input: a platform resource URI for a workspace file, else a file URI. */
    static URI getUri(Object element)
    {
        if (element instanceof IFileEditorInput)
        {
            return URI.createPlatformResourceURI(((IFileEditorInput)element).getFile().getFullPath().toString(), true);
        }
        if (element instanceof IPathEditorInput)
        {
            return URI.createFileURI(((IPathEditorInput)element).getPath().toOSString());
        }
        String name = element instanceof IStorageEditorInput ? ((IStorageEditorInput)element).getName() : "module"; //$NON-NLS-1$
        return URI.createURI(name.endsWith('.' + BslLanguage.FILE_EXTENSION) ? name : name + '.' + BslLanguage.FILE_EXTENSION);
    }

    public static SourceViewerConfiguration createSourceViewerConfiguration(IPreferenceStore store)
    {
        return new TextSourceViewerConfiguration(store)
        {
            @Override
            public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType)
            {
                return new HoverHost(createHovers(), super.getTextHover(sourceViewer, contentType));
            }
        };
    }

    /** One new instance of each contributed hover. */
    private static List<ITextHover> createHovers()
    {
        List<ITextHover> hovers = new ArrayList<>();
        for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(HOVERS_POINT))
        {
            try
            {
                hovers.add((ITextHover)element.createExecutableExtension("class")); //$NON-NLS-1$
            }
            catch (CoreException | ClassCastException e)
            {
                ILog.of(BslEditorSupport.class).error("Cannot create the BSL editor hover of " //$NON-NLS-1$
                    + element.getContributor().getName(), e);
            }
        }
        return hovers;
    }

    /**
     * Asks the contributed hovers in turn, each one that is an {@link ITextHoverExtension3} only
     * when it is enabled at the offset, and takes the first that gives a region; the text editor's
     * hover comes last. Info and control creator are those of the hover that gave the region.
     */
    private static final class HoverHost
        implements ITextHover, ITextHoverExtension, ITextHoverExtension2
    {
        private final List<ITextHover> hovers;
        private volatile ITextHover active;

        HoverHost(List<ITextHover> hovers, ITextHover defaultHover)
        {
            this.hovers = hovers;
            if (defaultHover != null)
            {
                hovers.add(defaultHover);
            }
        }

        @Override
        public IRegion getHoverRegion(ITextViewer textViewer, int offset)
        {
            active = null;
            for (ITextHover hover : hovers)
            {
                if (hover instanceof ITextHoverExtension3 && !((ITextHoverExtension3)hover).isEnabled(textViewer, offset))
                {
                    continue;
                }
                IRegion region = hover.getHoverRegion(textViewer, offset);
                if (region != null)
                {
                    active = hover;
                    return region;
                }
            }
            return null;
        }

        @Override
        public Object getHoverInfo2(ITextViewer textViewer, IRegion hoverRegion)
        {
            ITextHover hover = active;
            if (hover instanceof ITextHoverExtension2)
            {
                return ((ITextHoverExtension2)hover).getHoverInfo2(textViewer, hoverRegion);
            }
            return hover == null ? null : hover.getHoverInfo(textViewer, hoverRegion);
        }

        @Override
        @Deprecated
        public String getHoverInfo(ITextViewer textViewer, IRegion hoverRegion)
        {
            ITextHover hover = active;
            return hover == null ? null : hover.getHoverInfo(textViewer, hoverRegion);
        }

        @Override
        public IInformationControlCreator getHoverControlCreator()
        {
            ITextHover hover = active;
            return hover instanceof ITextHoverExtension ? ((ITextHoverExtension)hover).getHoverControlCreator() : null;
        }
    }

    private BslEditorSupport()
    {
    }
}
