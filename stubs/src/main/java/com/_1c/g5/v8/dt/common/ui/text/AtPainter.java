/* Stand-in (stubs/): the IDE's end-of-line text painter, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.common.ui.text;

import java.util.Map;
import java.util.TreeMap;

import org.eclipse.jface.text.ITextViewerExtension5;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;

/**
 * Draws a text after the end of registered document lines. The owner adds it to the text widget as
 * a paint listener.
 */
public class AtPainter
    implements PaintListener
{
    private static final String GAP = "    "; //$NON-NLS-1$

    private final ISourceViewer viewer;
    private final Color currentLineColor;
    private final Color selectionColor;
    private final Color backgroundColor;
    private final IAtLineProcessStrategy strategy;
    private final Map<Integer, String> lines = new TreeMap<>();
    private Color atColor;
    private boolean enabled;

    public AtPainter(ISourceViewer viewer, Color atColor, Color currentLineColor, Color selectionColor,
        Color backgroundColor, IAtLineProcessStrategy strategy)
    {
        this.viewer = viewer;
        this.atColor = atColor;
        this.currentLineColor = currentLineColor;
        this.selectionColor = selectionColor;
        this.backgroundColor = backgroundColor;
        this.strategy = strategy;
    }

    public void setEnabled(boolean enabled, boolean redrawNow)
    {
        this.enabled = enabled;
        redraw();
    }

    public void setAtColor(Color atColor)
    {
        this.atColor = atColor;
    }

    /** Sets or replaces the text drawn after the line. */
    public void show(AtLineInfo info, String text)
    {
        lines.put(info.getLine(), text);
        redraw();
    }

    public void clear()
    {
        lines.clear();
    }

    public void redraw()
    {
        StyledText widget = viewer.getTextWidget();
        if (widget != null && !widget.isDisposed())
        {
            widget.redraw();
        }
    }

    @Override
    public void paintControl(PaintEvent event)
    {
        StyledText widget = viewer.getTextWidget();
        if (!enabled || widget == null || widget.isDisposed())
        {
            return;
        }
        int caretLine = widget.getLineAtOffset(widget.getCaretOffset());
        Point selection = widget.getSelection();
        for (Map.Entry<Integer, String> entry : lines.entrySet())
        {
            AtLineInfo info = new AtLineInfo(entry.getKey());
            int line = viewer instanceof ITextViewerExtension5
                ? ((ITextViewerExtension5)viewer).modelLine2WidgetLine(info.getLine()) : info.getLine();
            if (line < 0 || line >= widget.getLineCount())
            {
                continue;
            }
            String text = entry.getValue();
            if (strategy.canProcess(info))
            {
                text += strategy.process(widget, info);
            }
            int lineEnd = widget.getOffsetAtLine(line) + widget.getLine(line).length();
            Point location = widget.getLocationAtOffset(lineEnd);
            boolean selected = selection.x != selection.y && selection.x <= lineEnd && lineEnd < selection.y;
            event.gc.setBackground(selected ? selectionColor : line == caretLine ? currentLineColor : backgroundColor);
            event.gc.setForeground(atColor);
            event.gc.drawString(GAP + text, location.x, location.y, false);
        }
    }
}
