/* Stand-in (stubs/): the IDE's search box, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.common.ui.controls.search;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A search field that reports its text while the user types and when they press Enter.
 */
public class SearchBox
    extends Composite
{
    /** Told of the text to search for. */
    public interface ISearchListener
    {
        void search(String text, IProgressMonitor monitor);
    }

    private final Text text;
    private ISearchListener listener;
    private InMemorySearchHistory history;

    public SearchBox(Composite parent)
    {
        super(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().applyTo(this);
        text = new Text(this, SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        text.addModifyListener(e -> notifyListener());
        text.addListener(SWT.DefaultSelection, e -> {
            if (history != null && !text.getText().isEmpty())
            {
                history.add(text.getText());
            }
            notifyListener();
        });
    }

    public void setSearchListener(ISearchListener listener)
    {
        this.listener = listener;
    }

    public void setHistory(InMemorySearchHistory history)
    {
        this.history = history;
    }

    public void setMessage(String message)
    {
        text.setMessage(message);
    }

    public String getText()
    {
        return text.getText();
    }

    private void notifyListener()
    {
        if (listener != null)
        {
            listener.search(text.getText(), new NullProgressMonitor());
        }
    }
}
