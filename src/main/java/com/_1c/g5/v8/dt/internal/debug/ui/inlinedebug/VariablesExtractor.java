/*
 * Records, within a range of lines, which variables are referenced and which names are assigned,
 * for the inline debugger. doProcess handles a StaticFeatureAccess given by the
 * StaticFeatureAccessProcessor base and may add to two maps keyed by the start line of the matched
 * node. Results build up across calls in these maps. The getters return the live maps themselves
 * rather than copies.
 */
package com._1c.g5.v8.dt.internal.debug.ui.inlinedebug;

import com._1c.g5.v8.dt.bsl.common.StaticFeatureAccessProcessor;
import com._1c.g5.v8.dt.bsl.model.FeatureEntry;
import com._1c.g5.v8.dt.bsl.model.SimpleStatement;
import com._1c.g5.v8.dt.bsl.model.Statement;
import com._1c.g5.v8.dt.bsl.model.StaticFeatureAccess;
import com._1c.g5.v8.dt.bsl.model.Variable;
import com._1c.g5.v8.dt.common.Pair;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.nodemodel.ICompositeNode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;

/**
 * Извлекает переменные и имена, которым выполняется присваивание, из операторов в заданном диапазоне строк. Данный
 * класс необходим в процессе выполнения inline debugger.
 * 
 */
public class VariablesExtractor
    extends StaticFeatureAccessProcessor
{

    /**
     * Compares offsets only, so a TreeSet built with it keeps entries sorted by offset and treats
     * two names at the same offset as one, keeping the first added.
     */
    private static final Comparator<Pair<Integer, String>> COMPARATOR = new Comparator<Pair<Integer, String>>()
    {
        @Override
        public int compare(Pair<Integer, String> o1, Pair<Integer, String> o2)
        {
            return o1.first.compareTo(o2.first);
        }
    };

    /**
     * Start line to the (offset, name) pairs of referenced variables on that line, ordered by
     * offset.
     */
    private final Map<Integer, Set<Pair<Integer, String>>> variables = new HashMap<>();
    /**
     * Start line to the names assigned by simple statements starting on that line.
     */
    private final Map<Integer, Set<String>> statements = new HashMap<>();
    private final int fromLine;
    private final int toLine;

    public VariablesExtractor(Collection<Statement> statements, int fromLine, int toLine)
    {
        super(statements);
        this.fromLine = fromLine;
        this.toLine = toLine;
    }

    /**
     * Получить извлечённые переменные из последней обработанной модели
     * 
     * @return мапа, где ключом является номер линии, а значением набор имён переменных в линии. Переменные упорядочены
     * по offset.
     */
    public Map<Integer, Set<Pair<Integer, String>>> getExtractedVariables()
    {
        return variables;
    }

    public Map<Integer, Set<String>> getStatementVariables()
    {
        return statements;
    }

    @Override
    protected void doProcess(StaticFeatureAccess sfa, boolean targetOfAssignment)
    {
        // When the access sits in a simple statement whose left side is a plain name, that name is
        // recorded even if this access is on the right side, and the HashSet drops repeats from
        // the statement's other accesses.
        if (sfa.eContainer() instanceof SimpleStatement)
        {
            SimpleStatement simpleStatement = (SimpleStatement)sfa.eContainer();
            if (simpleStatement.getLeft() instanceof StaticFeatureAccess)
            {
                ICompositeNode node = NodeModelUtils.findActualNodeFor(simpleStatement.getLeft());
                addToStatements(((StaticFeatureAccess)simpleStatement.getLeft()).getName(), node, statements);
            }
        }
        if (!sfa.getFeatureEntries().isEmpty())
        {
            // Each entry whose feature is a Variable is stored at the offset of the whole access,
            // so a second Variable entry of the same access shares that offset and is dropped by
            // COMPARATOR.
            for (FeatureEntry entry : sfa.getFeatureEntries())
            {
                EObject feature = entry.getFeature();
                if (feature instanceof Variable)
                {
                    ICompositeNode node = NodeModelUtils.findActualNodeFor(sfa);
                    addToVariables((Variable)feature, node, variables);
                }
            }
        }
    }

    private void addToVariables(Variable var, ICompositeNode node, Map<Integer, Set<Pair<Integer, String>>> map)
    {
        if (node.getStartLine() >= fromLine && node.getEndLine() <= toLine)
            map.computeIfAbsent(node.getStartLine(), (line) -> new TreeSet<>(COMPARATOR)).add(
                Pair.newPair(node.getOffset(), var.getName()));
    }

    private void addToStatements(String name, ICompositeNode node, Map<Integer, Set<String>> map)
    {
        if (node.getStartLine() >= fromLine && node.getEndLine() <= toLine)
            map.computeIfAbsent(node.getStartLine(), (line) -> new HashSet<>()).add(name);
    }

}
