/* Stand-in (stubs/): the BSL editor: its document, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.bsl.ui.editor;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.ui.editor.model.IXtextDocument;
import org.eclipse.xtext.util.LazyStringInputStream;
import org.eclipse.xtext.util.concurrent.IUnitOfWork;

/**
 * A BSL document with its model: the resource is parsed again from the text on the first read
 * (other than {@link #readOnlyDataModelWithoutSync}) after an edit.
 */
public class BslXtextDocument
    extends Document
    implements IXtextDocument
{
    private XtextResource resource;
    private boolean changed = true;

    /** Sets the resource that holds the document's model and parses the text into it. */
    public synchronized void setResource(XtextResource resource)
    {
        this.resource = resource;
        changed = true;
        synchronize();
    }

    @Override
    protected void fireDocumentChanged(DocumentEvent event)
    {
        synchronized (this)
        {
            changed = true;
        }
        super.fireDocumentChanged(event);
    }

    @Override
    public synchronized <T> T readOnly(IUnitOfWork<T, XtextResource> work)
    {
        synchronize();
        return readOnlyDataModelWithoutSync(work);
    }

    private void synchronize()
    {
        if (changed && resource != null)
        {
            try
            {
                if (resource.isLoaded())
                {
                    resource.reparse(get());
                }
                else
                {
                    resource.load(new LazyStringInputStream(get(), "UTF-8"), null); //$NON-NLS-1$
                }
            }
            catch (IOException e)
            {
                throw new UncheckedIOException(e);
            }
            changed = false;
        }
    }

    @Override
    public <T> T priorityReadOnly(IUnitOfWork<T, XtextResource> work)
    {
        return readOnly(work);
    }

    /** Reads the model without waiting for it to follow the text: after an edit it may be the old one. */
    public synchronized <T> T readOnlyDataModelWithoutSync(IUnitOfWork<T, XtextResource> work)
    {
        try
        {
            return work.exec(resource);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }
}
