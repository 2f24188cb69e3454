/* Stand-in (stubs/): Xtext UI's model hover (the registry does not serve org.eclipse.xtext.ui), declared from the debug UI plug-in's calls. */
package org.eclipse.xtext.ui.editor.hover;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextHoverExtension;
import org.eclipse.jface.text.ITextHoverExtension2;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.ui.editor.model.IXtextDocument;
import org.eclipse.xtext.ui.editor.model.XtextDocumentUtil;
import org.eclipse.xtext.util.Pair;

/**
 * Hover over the model element at an offset of an Xtext document.
 */
public class DispatchingEObjectTextHover
    implements ITextHover, ITextHoverExtension, ITextHoverExtension2
{
    @Override
    public IRegion getHoverRegion(ITextViewer textViewer, int offset)
    {
        IXtextDocument document = XtextDocumentUtil.get(textViewer);
        if (document == null)
        {
            return null;
        }
        return document.tryReadOnly(resource -> {
            Pair<EObject, IRegion> element = getXtextElementAt(resource, offset);
            return element == null ? null : element.getSecond();
        });
    }

    @Override
    public Object getHoverInfo2(ITextViewer textViewer, IRegion hoverRegion)
    {
        IXtextDocument document = XtextDocumentUtil.get(textViewer);
        if (document == null)
        {
            return null;
        }
        Pair<EObject, IRegion> element =
            document.tryReadOnly(resource -> getXtextElementAt(resource, hoverRegion.getOffset()));
        return element == null || element.getFirst() == null ? null
            : getHoverInfo(element.getFirst(), textViewer, hoverRegion);
    }

    @Override
    @Deprecated
    public String getHoverInfo(ITextViewer textViewer, IRegion hoverRegion)
    {
        Object info = getHoverInfo2(textViewer, hoverRegion);
        return info == null ? null : info.toString();
    }

    @Override
    public IInformationControlCreator getHoverControlCreator()
    {
        return null;
    }

    protected Pair<EObject, IRegion> getXtextElementAt(XtextResource resource, int offset)
    {
        // Always null in this stub, unlike Xtext, which finds the model element and its text
        // region at the offset; so getHoverRegion and getHoverInfo2 give null unless a subclass
        // overrides this.
        return null;
    }

    protected Object getHoverInfo(EObject first, ITextViewer textViewer, IRegion hoverRegion)
    {
        return null;
    }
}
