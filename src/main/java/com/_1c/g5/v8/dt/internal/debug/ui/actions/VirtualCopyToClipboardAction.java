/*
 * Builds tab-indented text from the tree's current selection and puts it on the clipboard. run
 * first finds the depth of the shallowest selected item. It then walks the whole tree from its
 * roots in display order and writes each selected item at its depth minus that minimum. Unselected
 * items write nothing, but their children are still visited, so a selected grandchild of an
 * unselected node keeps its relative indent. The emulated viewer is read on each run, so
 * setEmulateModelViewer takes effect on the next copy.
 */
package com._1c.g5.v8.dt.internal.debug.ui.actions;

import java.util.Arrays;
import java.util.List;

import org.eclipse.debug.internal.ui.viewers.model.provisional.TreeModelViewer;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchCommandConstants;
import org.eclipse.ui.PlatformUI;

/**
 * Copies the labels of the selected tree items to the clipboard in the tree's order, each indented by
 * tabs by its depth below the shallowest selected item; the columns of one item are separated by tabs.
 * When a viewer to emulate is set, only the columns it shows are copied.
 */
@SuppressWarnings("restriction")
public class VirtualCopyToClipboardAction
    extends Action
{
    private static final String TAB = "\t"; //$NON-NLS-1$

    private final TreeModelViewer viewer;
    private TreeModelViewer emulateViewer;

    public VirtualCopyToClipboardAction(TreeModelViewer viewer)
    {
        super(Messages.VirtualCopyToClipboardAction_Copy);
        this.viewer = viewer;
        setActionDefinitionId(IWorkbenchCommandConstants.EDIT_COPY);
        setImageDescriptor(
            PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_COPY));
    }

    /**
     * @param emulateViewer the viewer whose visible columns are copied, or <code>null</code> for all
     */
    public void setEmulateModelViewer(TreeModelViewer emulateViewer)
    {
        this.emulateViewer = emulateViewer;
    }

    @Override
    public void run()
    {
        Tree tree = viewer.getTree();
        List<TreeItem> selection = Arrays.asList(tree.getSelection());
        // Example: selected items at depths 2 and 3 give top 2, so they are written with 0 and 1
        // tabs. With no selection top stays Integer.MAX_VALUE, nothing is written and the
        // clipboard is left alone.
        int top = Integer.MAX_VALUE;
        for (TreeItem item : selection)
        {
            int depth = 0;
            for (TreeItem parent = item.getParentItem(); parent != null; parent = parent.getParentItem())
            {
                depth++;
            }
            top = Math.min(top, depth);
        }
        StringBuilder buffer = new StringBuilder();
        // Starting at -top makes the shallowest selected depth come out as zero tabs; unselected
        // ancestors pass through negative indents without writing.
        append(tree.getItems(), selection, -top, buffer);
        if (buffer.length() > 0)
        {
            Clipboard clipboard = new Clipboard(tree.getDisplay());
            try
            {
                clipboard.setContents(new Object[] { buffer.toString() },
                    new Transfer[] { TextTransfer.getInstance() });
            }
            finally
            {
                clipboard.dispose();
            }
        }
    }

    private void append(TreeItem[] items, List<TreeItem> selection, int indent, StringBuilder buffer)
    {
        for (TreeItem item : items)
        {
            // List.contains scans the whole selection for each tree item visited.
            if (selection.contains(item))
            {
                append(item, indent, buffer);
            }
            append(item.getItems(), selection, indent + 1, buffer);
        }
    }

    private void append(TreeItem item, int indent, StringBuilder buffer)
    {
        // The indent is never negative here, since only selected items reach this method and their
        // depth is at least top; String.repeat would throw on a negative count.
        buffer.append(TAB.repeat(indent));
        TreeColumn[] columns = item.getParent().getColumns();
        if (columns.length == 0)
        {
            // A tree without columns copies just the item's main text.
            buffer.append(item.getText().trim());
        }
        else
        {
            // Columns are matched by the data set on each TreeColumn against the emulated viewer's
            // visible column ids. No emulated viewer, or a null list from it, means all columns.
            List<String> visible = emulateViewer == null || emulateViewer.getVisibleColumns() == null ? null
                : Arrays.asList(emulateViewer.getVisibleColumns());
            for (int i = 0; i < columns.length; i++)
            {
                if (visible == null || visible.contains(columns[i].getData()))
                {
                    // Every copied column, the last one included, is followed by a tab.
                    buffer.append(item.getText(i).trim()).append(TAB);
                }
            }
        }
        // Each item ends with the platform line separator, for example CRLF on Windows.
        buffer.append(System.lineSeparator());
    }
}
