/* Stand-in (stubs/): the BSL language's statement visitor, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.bsl.common;

import com._1c.g5.v8.dt.bsl.model.SimpleStatement;
import com._1c.g5.v8.dt.bsl.model.Statement;
import com._1c.g5.v8.dt.bsl.model.StaticFeatureAccess;

import java.util.Collection;

import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EObject;

/**
 * Visits every static feature access of the given statements, assignment targets included.
 */
public abstract class StaticFeatureAccessProcessor
{
    private final Collection<Statement> statements;

    protected StaticFeatureAccessProcessor(Collection<Statement> statements)
    {
        this.statements = statements;
    }

    public void process()
    {
        for (Statement statement : statements)
        {
            TreeIterator<EObject> contents = statement.eAllContents();
            while (contents.hasNext())
            {
                EObject object = contents.next();
                if (object instanceof Statement)
                {
                    // nested statements are in the collection themselves
                    contents.prune();
                }
                else if (object instanceof StaticFeatureAccess)
                {
                    doProcess((StaticFeatureAccess)object,
                        statement instanceof SimpleStatement && ((SimpleStatement)statement).getLeft() == object);
                }
            }
        }
    }

    protected abstract void doProcess(StaticFeatureAccess sfa, boolean targetOfAssignment);
}
