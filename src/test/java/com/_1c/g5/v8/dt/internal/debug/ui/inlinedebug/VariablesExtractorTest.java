package com._1c.g5.v8.dt.internal.debug.ui.inlinedebug;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com._1c.g5.v8.dt.bsl.model.Method;
import com._1c.g5.v8.dt.debug.ui.tests.BslTestModules;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;
import org.junit.jupiter.api.Test;

/** The values drawn inline rest on VariablesExtractor: which variables each line reads and assigns. */
class VariablesExtractorTest
{

    @Test
    void extractsVariablesAndAssignedNamesByLineOfNestedStatements() throws Exception
    {
        String text = """
            // values after the lines of this method
            Procedure Compute(Count)
                Var Total;
                Total = Count * 2;
                If Total > 0 Then
                    Rest = Total - Count; Message(Rest);
                EndIf;
                Total = 0;
            EndProcedure
            """;
        Method method = EcoreUtil2.getAllContentsOfType(BslTestModules.parse(text).getContents().get(0), Method.class)
            .get(0);
        int firstLine = NodeModelUtils.findActualNodeFor(method).getStartLine();
        assertEquals(2, firstLine, "1-based header line");

        // suspended on line 7: line 8 is not reached yet
        VariablesExtractor extractor = new VariablesExtractor(method.allStatements(), firstLine, 7);
        // process() fills both maps that the getters read, so it runs before them.
        extractor.process();

        Map<Integer, List<String>> variables = new TreeMap<>();
        // A TreeMap orders lines for a readable failure message; pair.second holds the name.
        extractor.getExtractedVariables().forEach((line, names) -> variables.put(line,
            names.stream().map(pair -> pair.second).collect(Collectors.toList())));
        assertEquals(Map.of(4, List.of("Total", "Count"), 5, List.of("Total"), 6,
            List.of("Rest", "Total", "Count", "Rest")), variables);
        assertEquals(Map.of(4, Set.of("Total"), 6, Set.of("Rest")), extractor.getStatementVariables());
    }
}
