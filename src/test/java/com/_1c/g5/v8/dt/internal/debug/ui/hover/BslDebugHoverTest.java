/*
 * Gets the debug hover that the debug UI plug-in contributes to the BSL editor hover extension
 * point, instantiating it as the registry would. It then probes getXtextElementAt on a parsed
 * module at four offsets in TEXT: a member access, an assigned variable, a called method's name
 * and a point past a statement. For each hit it checks the region's text and whether isSupported
 * accepts the expression.
 */
package com._1c.g5.v8.dt.internal.debug.ui.hover;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com._1c.g5.v8.dt.bsl.model.DynamicFeatureAccess;
import com._1c.g5.v8.dt.bsl.model.Expression;
import com._1c.g5.v8.dt.bsl.model.StaticFeatureAccess;
import com._1c.g5.v8.dt.debug.ui.tests.BslTestModules;

import java.util.stream.Stream;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.text.IRegion;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.util.Pair;
import org.junit.jupiter.api.Test;

/** The debug hover as the BSL editor gets it: which element and region it takes at an offset. */
class BslDebugHoverTest
{

    /**
     * Offsets below come from indexOf, so they do not depend on the indentation the text block
     * strips.
     */
    private static final String TEXT = """
        Procedure Show(Items)
            Item = Items.Rows[1].Name;
            Show(Item);
        EndProcedure
        """;

    @Test
    void hoverTakesAccessChainsButNotTheNameOfACall() throws Exception
    {
        // Only the contribution from the debug UI plug-in is taken, since other plug-ins may add
        // hovers to the same point.
        IConfigurationElement contribution = Stream.of(Platform.getExtensionRegistry()
            .getConfigurationElementsFor("com._1c.g5.v8.dt.stubs.bslEditorHovers"))
            .filter(element -> element.getContributor().getName().equals("com._1c.g5.v8.dt.debug.ui"))
            .findFirst().orElseThrow();
        // createExecutableExtension builds the class named in the "class" attribute exactly as the
        // editor gets it.
        BslDebugDispatchingEObjectTextHover hover = assertInstanceOf(BslDebugDispatchingEObjectTextHover.class,
            contribution.createExecutableExtension("class"));
        XtextResource resource = BslTestModules.parse(TEXT);

        // In Items.Rows[1].Name the element is the whole dynamic access, but the region covers
        // only "Name".
        Pair<EObject, IRegion> member = hover.getXtextElementAt(resource, TEXT.indexOf("Name;"));
        assertInstanceOf(DynamicFeatureAccess.class, member.getFirst());
        assertEquals("Name", text(member.getSecond()));
        assertTrue(hover.isSupported((Expression)member.getFirst()));

        Pair<EObject, IRegion> variable = hover.getXtextElementAt(resource, TEXT.indexOf("Item ="));
        assertInstanceOf(StaticFeatureAccess.class, variable.getFirst());
        assertEquals("Item", text(variable.getSecond()));

        Pair<EObject, IRegion> call = hover.getXtextElementAt(resource, TEXT.indexOf("Show(Item)") + 1);
        assertEquals("Show", text(call.getSecond()));
        assertFalse(hover.isSupported((Expression)call.getFirst()), "a method name is never evaluated");

        assertNull(hover.getXtextElementAt(resource, TEXT.indexOf(";\n") + 1), "no element past the statement");
    }

    private static String text(IRegion region)
    {
        return TEXT.substring(region.getOffset(), region.getOffset() + region.getLength());
    }
}
