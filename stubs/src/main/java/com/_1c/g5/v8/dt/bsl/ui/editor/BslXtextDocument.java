/* Stand-in (stubs/): the BSL editor: its document, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.bsl.ui.editor;

import org.eclipse.jface.text.Document;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.ui.editor.model.IXtextDocument;
import org.eclipse.xtext.util.concurrent.IUnitOfWork;

/**
 * A BSL document with its model.
 */
public class BslXtextDocument
    extends Document
    implements IXtextDocument
{
    private XtextResource resource;

    public void setResource(XtextResource resource)
    {
        this.resource = resource;
    }

    @Override
    public <T> T readOnly(IUnitOfWork<T, XtextResource> work)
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

    @Override
    public <T> T priorityReadOnly(IUnitOfWork<T, XtextResource> work)
    {
        return readOnly(work);
    }

    /** Reads the model without waiting for it to follow the text. */
    public <T> T readOnlyDataModelWithoutSync(IUnitOfWork<T, XtextResource> work)
    {
        return readOnly(work);
    }
}
