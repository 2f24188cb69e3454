/* Stand-in (stubs/): the debug core's model, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.debug.core.model.evaluation;

import org.eclipse.debug.core.model.IDebugElement;

/**
 * One evaluation of a chain, made for its frame.
 */
public interface IEvaluationRequest
{
    /**
     * Evaluates and delivers the result.
     *
     * @return the element whose content the evaluation changed, for a CHANGE/CONTENT event, or null when the
     *         result went elsewhere (such as to a watch expression)
     */
    IDebugElement evaluate();
}
