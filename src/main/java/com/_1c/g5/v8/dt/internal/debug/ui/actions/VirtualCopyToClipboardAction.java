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
import org.eclipse.ui.PlatformUI;

/**
 * Copies the labels of the selected tree items, and of their expanded children indented by tabs, to
 * the clipboard; the columns of one item are separated by tabs. When a viewer to emulate is set,
 * only the columns it shows are copied.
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
        setActionDefinitionId("org.eclipse.ui.edit.copy"); //$NON-NLS-1$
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
        StringBuilder buffer = new StringBuilder();
        for (TreeItem item : tree.getSelection())
        {
            append(item, 0, buffer);
        }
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

    private void append(TreeItem item, int indent, StringBuilder buffer)
    {
        buffer.append(TAB.repeat(indent));
        TreeColumn[] columns = item.getParent().getColumns();
        if (columns.length == 0)
        {
            buffer.append(item.getText().trim());
        }
        else
        {
            List<String> visible = emulateViewer == null || emulateViewer.getVisibleColumns() == null ? null
                : Arrays.asList(emulateViewer.getVisibleColumns());
            for (int i = 0; i < columns.length; i++)
            {
                if (visible == null || visible.contains(columns[i].getData()))
                {
                    buffer.append(item.getText(i).trim()).append(TAB);
                }
            }
        }
        buffer.append(System.lineSeparator());
        if (item.getExpanded())
        {
            for (TreeItem child : item.getItems())
            {
                append(child, indent + 1, buffer);
            }
        }
    }
}
