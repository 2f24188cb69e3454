/*
 * Supplies debugger hover content for BSL source while a BSL debug session is suspended. It takes
 * the current stack frame from the debug context and checks that the hovered element lies in the
 * method whose line range contains the frame's current line. It then derives a name for the
 * element and returns either the frame's local variable with that name or a newly evaluated watch
 * expression. getHoverRegion and isEnabled both refresh the cached stackFrame field, which the
 * hover-info path reads, so getHoverInfo relies on one of them having run first.
 */
package com._1c.g5.v8.dt.internal.debug.ui.hover;

import com._1c.g5.v8.dt.bsl.model.BslPackage;
import com._1c.g5.v8.dt.bsl.model.DynamicFeatureAccess;
import com._1c.g5.v8.dt.bsl.model.Expression;
import com._1c.g5.v8.dt.bsl.model.FeatureAccess;
import com._1c.g5.v8.dt.bsl.model.IndexAccess;
import com._1c.g5.v8.dt.bsl.model.Invocation;
import com._1c.g5.v8.dt.bsl.model.Method;
import com._1c.g5.v8.dt.bsl.model.StaticFeatureAccess;
import com._1c.g5.v8.dt.bsl.model.Variable;
import com._1c.g5.v8.dt.bsl.ui.editor.BslXtextDocument;
import com._1c.g5.v8.dt.debug.core.model.IBslStackFrame;
import com._1c.g5.v8.dt.debug.core.model.IRuntimeDebugTargetThread;
import com._1c.g5.v8.dt.internal.debug.ui.DebugUiPlugin;
import com._1c.g5.v8.dt.lcore.hover.ITextHoverExtension3;
import com._1c.g5.v8.dt.mcore.Property;
import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;
import com.google.inject.Inject;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.core.model.IWatchExpression;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.nodemodel.INode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;
import org.eclipse.xtext.resource.EObjectAtOffsetHelper;
import org.eclipse.xtext.resource.ILocationInFileProvider;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.ui.editor.hover.DispatchingEObjectTextHover;
import org.eclipse.xtext.ui.editor.model.IXtextDocument;
import org.eclipse.xtext.ui.editor.model.XtextDocumentUtil;
import org.eclipse.xtext.util.ITextRegion;
import org.eclipse.xtext.util.Pair;
import org.eclipse.xtext.util.TextRegion;
import org.eclipse.xtext.util.Tuples;
import org.eclipse.xtext.util.concurrent.IUnitOfWork;

/**
 * BSL debugger implementation of dispatching eObject text hover, returns either local value debug variable or
 * evaluates expression.
 */
public class BslDebugDispatchingEObjectTextHover
    extends DispatchingEObjectTextHover implements ITextHoverExtension3
{

    /**
     * Used by getXtextElementAt to find the cross-reference node or semantic element at a text
     * offset.
     */
    @Inject
    private EObjectAtOffsetHelper eObjectAtOffsetHelper;

    @Inject
    private ILocationInFileProvider locationInFileProvider;

    /**
     * Created lazily by getHoverControlCreator and then reused for every later hover.
     */
    private DebugElementInformationControlCreator creator;

    /**
     * Frame of the current debug context, or null when there is none. It is reassigned on every
     * getHoverRegion and isEnabled call and read by the name, range, lookup and evaluation
     * helpers.
     */
    private IBslStackFrame stackFrame;

    @Override
    public IRegion getHoverRegion(ITextViewer textViewer, int offset)
    {
        // Refreshing here means the later getHoverInfo call sees the frame that was current when
        // the hover started.
        stackFrame = getStackFrame();
        return super.getHoverRegion(textViewer, offset);
    }

    @Override
    public Object getHoverInfo(EObject hoveredObject, ITextViewer textViewer, IRegion hoverRegion)
    {
        // Values are shown only for elements inside the method the frame is stopped in. When no
        // node is found for an enclosing method, no hover is shown.
        INode methodNode = NodeModelUtils.findActualNodeFor(EcoreUtil2.getContainerOfType(hoveredObject, Method.class));

        if (methodNode == null || !isNodeInsideDebuggingMethod(methodNode))
        {
            return null;
        }

        String hoveredObjectName = getHoveredObjectName(hoveredObject);
        if (hoveredObjectName != null)
        {
            // Node text can carry surrounding whitespace, which would break the exact match
            // against frame variable names.
            hoveredObjectName = hoveredObjectName.trim();
            // Locals win. If the frame has a variable named "Count", hovering Count returns it
            // directly, while something like Doc.Items falls through to evaluation.
            IVariable localVariable = findLocalVariableWithName(hoveredObject, hoveredObjectName);
            if (localVariable != null)
            {
                return localVariable;
            }
            else
            {
                return evaluateExpression(hoveredObject, hoveredObjectName);
            }
        }
        return null;
    }

    @Override
    public IInformationControlCreator getHoverControlCreator()
    {
        if (creator == null)
        {
            creator = new DebugElementInformationControlCreator();
        }
        return creator;
    }

    @Override
    public boolean isEnabled(ITextViewer textViewer, int offset)
    {
        if (textViewer == null)
        {
            return false;
        }

        // The assignment also refreshes the cached frame, so enablement and the following hover
        // use the same frame.
        boolean debugSessionActive = (stackFrame = getStackFrame()) != null;
        if (!debugSessionActive)
        {
            return debugSessionActive;
        }

        // An offset of -1 names no position, so an active BSL session alone enables the hover.
        if (offset == -1)
        {
            return debugSessionActive;
        }

        IXtextDocument xtextDocument = XtextDocumentUtil.get(textViewer);

        if (xtextDocument == null)
        {
            return false;
        }

        // Returns null when the resource is missing, which gives false.
        IUnitOfWork<Boolean, XtextResource> work = (state) -> {
            if (state == null)
            {
                return null;
            }
            else
            {
                // The element found here is checked with the same method-range test that
                // getHoverInfo applies.
                Pair<EObject, IRegion> element = getXtextElementAt(state, offset);
                if (element != null && element.getFirst() != null)
                {
                    INode methodNode =
                        NodeModelUtils.findActualNodeFor(EcoreUtil2.getContainerOfType(element.getFirst(),
                            Method.class));

                    if (methodNode != null && isNodeInsideDebuggingMethod(methodNode))
                    {
                        return true;
                    }
                    else
                    {
                        return false;
                    }
                }
                else
                {
                    return Boolean.FALSE;
                }
            }
        };

        // BSL documents are read without synchronising the model, and other documents use a
        // priority read. Boolean.TRUE.equals turns both null and FALSE into false.
        return Boolean.TRUE.equals(xtextDocument instanceof BslXtextDocument
            ? ((BslXtextDocument)xtextDocument).readOnlyDataModelWithoutSync(work)
            : xtextDocument.priorityReadOnly(work));
    }

    protected Pair<EObject, IRegion> getXtextElementAt(XtextResource resource, int offset)
    {
        // A zero-length region at the offset first looks for a cross-reference node. If one is
        // found, its semantic object's region is returned without an overlap check.
        INode node = eObjectAtOffsetHelper.getCrossReferenceNode(resource, new TextRegion(offset, 0));
        if (node != null)
        {
            EObject actualSemanticObject = NodeModelUtils.findActualSemanticObjectFor(node);
            if (actualSemanticObject != null)
            {
                ITextRegion textRegion = locationInFileProvider.getSignificantTextRegion(actualSemanticObject);
                final IRegion region = new Region(textRegion.getOffset(), textRegion.getLength());
                return Tuples.create(actualSemanticObject, region);
            }
        }
        // The fallback element counts only if its significant region covers the offset. A region
        // at 10 with length 5 accepts offset 12 but rejects offset 15, which returns null.
        final EObject element = eObjectAtOffsetHelper.resolveElementAt(resource, offset);
        if (element != null)
        {
            final ITextRegion textRegion = locationInFileProvider.getSignificantTextRegion(element);
            final IRegion region = new Region(textRegion.getOffset(), textRegion.getLength());
            if (TextUtilities.overlaps(region, new Region(offset, 0)))
            {
                return Tuples.create(element, region);
            }
        }
        return null;
    }

    protected String getHoveredObjectName(EObject hoveredObject)
    {
        // The full source text of a supported access chain, such as Doc.Items[0], becomes the name
        // to look up or evaluate.
        if (hoveredObject instanceof FeatureAccess && isSupported((FeatureAccess)hoveredObject))
        {
            return NodeModelUtils.findActualNodeFor(hoveredObject).getText();
        }
        if (hoveredObject instanceof Variable)
        {
            return ((Variable)hoveredObject).getName();
        }
        if (hoveredObject instanceof Property)
        {
            // Properties are named in the debug target's script variant, so a Russian-variant
            // session looks up the Russian name.
            return getPropertyName((Property)hoveredObject, stackFrame.getDebugTarget().getScriptVariant());
        }
        return null;
    }

    protected boolean isNodeInsideDebuggingMethod(INode methodNode)
    {
        try
        {
            int lineNumber = stackFrame.getLineNumber();

            if (methodNode == null || methodNode.getStartLine() > lineNumber || methodNode
                .getEndLine() < lineNumber)
            {
                return false;
            }
        }
        catch (DebugException e)
        {
            // A frame that cannot report its line is logged and treated as not matching, which
            // suppresses the hover.
            DebugUiPlugin.log(e);
            return false;
        }
        return true;
    }

    protected boolean isSupported(Expression expression)
    {
        EObject container = expression.eContainer();
        // The callee of an invocation is rejected, so hovering Method in Obj.Method() never
        // evaluates the call.
        if (container instanceof Invocation && expression
            .eContainmentFeature() == BslPackage.Literals.INVOCATION__METHOD_ACCESS)
        {
            return false;
        }
        else if (expression instanceof StaticFeatureAccess)
        {
            return true;
        }
        else if (expression instanceof DynamicFeatureAccess)
        {
            // Dynamic and index accesses recurse down to their source, so A.B[1].C is supported
            // only when the chain bottoms out in a static feature access.
            return isSupported(((DynamicFeatureAccess)expression).getSource());
        }
        else if (expression instanceof IndexAccess)
        {
            return isSupported(((IndexAccess)expression).getSource());
        }
        return false;
    }

    protected IVariable findLocalVariableWithName(EObject hoveredObject, String hoveredObjectName)
    {
        try
        {
            // The match is an exact, case-sensitive string comparison against each variable name
            // of the frame.
            IVariable[] variables = stackFrame.getVariables();
            for (IVariable variable : variables)
            {
                if (hoveredObjectName.equals(variable.getName()))
                {
                    return variable;
                }
            }
        }
        catch (DebugException e)
        {
            // After a logged failure the method returns null, and getHoverInfo then evaluates the
            // name as an expression instead.
            DebugUiPlugin.log(e);
        }
        return null;
    }

    protected IWatchExpression evaluateExpression(EObject hoveredObject, String hoveredObjectName)
    {
        // Each hover builds a fresh watch expression from the name and evaluates it in the cached
        // frame's context.
        IWatchExpression watchExpression =
            DebugPlugin.getDefault().getExpressionManager().newWatchExpression(hoveredObjectName);
        watchExpression.setExpressionContext(stackFrame);
        watchExpression.evaluate();

        return watchExpression;
    }

    protected IBslStackFrame getStackFrame()
    {
        IAdaptable adaptable = DebugUITools.getDebugContext();
        if (adaptable != null)
        {
            // An adapted BSL frame is preferred. Otherwise, when a runtime debug thread is
            // selected, its top frame is used.
            IStackFrame frame = adaptable.getAdapter(IStackFrame.class);
            if (frame instanceof IBslStackFrame)
            {
                return (IBslStackFrame)frame;
            }
            IThread thread = adaptable.getAdapter(IThread.class);
            if (thread instanceof IRuntimeDebugTargetThread)
            {
                try
                {
                    return ((IRuntimeDebugTargetThread)thread).getTopStackFrame();
                }
                catch (DebugException e)
                {
                    DebugUiPlugin.log(e);
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * English scripts use getName and Russian scripts use getNameRu. Any other variant falls out
     * of the switch and throws IllegalArgumentException.
     */
    private String getPropertyName(Property property, ScriptVariant scriptVariant)
    {
        switch (scriptVariant)
        {
        case ENGLISH:
            return property.getName();
        case RUSSIAN:
            return property.getNameRu();
        }
        throw new IllegalArgumentException(String.format("Unexpected script variant: %s", scriptVariant)); //$NON-NLS-1$
    }
}
