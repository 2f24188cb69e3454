/*
 * Dialog in which the user types the message of an exception to break on, or ticks a box to break
 * on every exception. It reuses FilteredItemsSelectionDialog for its pattern field and history; no
 * items are ever supplied, so the list shows only earlier messages kept by BslExceptionHistory in
 * the plugin's dialog settings. OK returns the typed text, and a double click returns the chosen
 * history entry. Both go through saveAndClose, which records the entry in history, sets it as the
 * only result and closes with Window.OK. Callers read the result with getFirstResult and the
 * checkbox state with isCatchAllExceptions.
 */
package com._1c.g5.v8.dt.internal.debug.ui.actions;

import com._1c.g5.v8.dt.internal.debug.ui.DebugUiPlugin;
import com.google.common.collect.Lists;

import java.util.Comparator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.dialogs.FilteredItemsSelectionDialog;

@SuppressWarnings("restriction")
public class BslExceptionSelectionDialog extends FilteredItemsSelectionDialog
{

    /**
     * Mirrors the checkbox; it is read after the dialog closes, through isCatchAllExceptions.
     */
    private boolean catchAllExceptions;

    public BslExceptionSelectionDialog(Shell parent)
    {
        // false makes the list single-selection.
        super(parent, false);
        setTitle(Messages.BslExceptionSelectionDialog_Exception_selection_dialog_title);
        setMessage(Messages.BslExceptionSelectionDialog_Select_exception_to_catch);
        setSelectionHistory(new BslExceptionHistory());
    }
    
    @Override
    protected Control createExtendedContentArea(final Composite parent)
    {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayoutFactory.swtDefaults().numColumns(1).applyTo(composite);
        final Button catchAllExceptionsButton = new Button(composite, SWT.CHECK);
        catchAllExceptionsButton.setText(Messages.BslExceptionSelectionDialog_Catch_all);
        catchAllExceptionsButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                catchAllExceptions = ((Button)e.getSource()).getSelection();
                // Disables every Table that is a direct child of parent, so no history entry can
                // be picked while catch-all is on.
                for (Control control : parent.getChildren())
                {
                    if (control instanceof Table)
                    {
                        ((Table)control).setEnabled(!catchAllExceptions);
                    }
                }
                Text text = (Text)getPatternControl();
                // Because the pattern is cleared, pressing OK with catch-all on returns an empty
                // message.
                text.setText(""); //$NON-NLS-1$
                text.setEnabled(!catchAllExceptions);
            }
        });
        return composite;
    }

    @Override
    protected IDialogSettings getDialogSettings()
    {
        return DebugUiPlugin.getDefault().getDialogSettings();
    }

    @Override
    protected IStatus validateItem(Object item)
    {
        return Status.OK_STATUS;
    }

    @Override
    protected ItemsFilter createFilter()
    {
        return new BslExceptionFilter();
    }

    @Override
    protected Comparator<String> getItemsComparator()
    {
        // Sorts case-insensitively, so "abc" comes before "ABD".
        return new Comparator<String>()
        {

            @Override
            public int compare(String left, String right)
            {
                return left.compareToIgnoreCase(right);
            }
        };
    }

    @Override
    protected void fillContentProvider(AbstractContentProvider contentProvider, ItemsFilter itemsFilter,
        IProgressMonitor progressMonitor)
        throws CoreException
    {
        // No items are provided, the exception message is typed by the user
    }

    @Override
    public String getElementName(Object item)
    {
        return item.toString();
    }

    @Override
    protected void okPressed()
    {
        // The raw pattern text is the result, even when it is empty or matches no history entry.
        String exceptionMessage = ((Text)getPatternControl()).getText();
        saveAndClose(exceptionMessage);
    }

    @Override
    public String getFirstResult()
    {
        return (String)super.getFirstResult();
    }

    @Override
    protected void handleDoubleClick()
    {
        // Only history entries can be in the list, so the selected item is an earlier message
        // string.
        String exceptionMessage = (String)getSelectedItems().getFirstElement();
        saveAndClose(exceptionMessage);
    }

    @Override
    protected void updateStatus(IStatus status)
    {
        // Status is not shown
    }

    public boolean isCatchAllExceptions()
    {
        return catchAllExceptions;
    }

    protected void saveAndClose(String exceptionMessage)
    {
        // The message is recorded before close so that it is stored with the history for next
        // time.
        accessedHistoryItem(exceptionMessage);
        setResult(Lists.newArrayList(exceptionMessage));
        // Setting the return code lets open() report OK to the caller once close runs.
        setReturnCode(Window.OK);
        close();
    }

    /**
     * Filter class to match requested exception name pattern
     */
    private class BslExceptionFilter extends ItemsFilter
    {

        @Override
        public boolean matchItem(Object item)
        {
            // Matches the item against the typed pattern using the base filter's rules.
            return matches((String)item);
        }

        @Override
        public boolean isConsistentItem(Object item)
        {
            return true;
        }
    }

    private static class BslExceptionHistory extends SelectionHistory
    {
        @Override
        protected Object restoreItemFromMemento(IMemento element)
        {
            // History entries are plain strings kept as memento text data, the same form
            // storeItemToMemento writes.
            return element.getTextData();
        }

        @Override
        protected void storeItemToMemento(Object item, IMemento element)
        {
            element.putTextData((String)item);
        }
    }

}
