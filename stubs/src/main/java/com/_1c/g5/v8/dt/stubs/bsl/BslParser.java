/* Stand-in (stubs/): the BSL language's parser: the model and Xtext's node model over the source text. */
package com._1c.g5.v8.dt.stubs.bsl;

import com._1c.g5.v8.dt.bsl.model.BslPackage.Literals;
import com._1c.g5.v8.dt.bsl.model.FeatureAccess;
import com._1c.g5.v8.dt.bsl.model.FeatureEntry;
import com._1c.g5.v8.dt.bsl.model.Invocation;
import com._1c.g5.v8.dt.bsl.model.Method;
import com._1c.g5.v8.dt.bsl.model.Statement;
import com._1c.g5.v8.dt.bsl.model.StaticFeatureAccess;
import com._1c.g5.v8.dt.stubs.bsl.BslObjects.BslObject;
import com._1c.g5.v8.dt.stubs.bsl.BslObjects.ModuleImpl;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.xtext.ParserRule;
import org.eclipse.xtext.RuleCall;
import org.eclipse.xtext.nodemodel.ICompositeNode;
import org.eclipse.xtext.nodemodel.SyntaxErrorMessage;
import org.eclipse.xtext.nodemodel.impl.NodeModelBuilder;
import org.eclipse.xtext.parser.IParseResult;
import org.eclipse.xtext.parser.IParser;
import org.eclipse.xtext.util.ReplaceRegion;

/**
 * Parses the BSL that the debugger touches: Procedure/Function ... EndProcedure/EndFunction with
 * parameters, Var, assignments, calls, member and index access, New, operators, literals, If, While,
 * For, Try, Return and the other keyword statements (English or Russian keywords, any case), with
 * // comments; # and &amp; lines are skipped like comments. A construct it does not know is marked
 * as a syntax error and skipped to the end of its statement or line. Names of locals, parameters,
 * Var declarations and module methods are resolved (case-insensitively). The node model has one
 * composite per model object, with no grammar elements; its leaves cover the whole text.
 */
public class BslParser
    implements IParser
{
    /** The syntax error issue code. */
    public static final String SYNTAX_ERROR = "com._1c.g5.v8.dt.bsl.syntax"; //$NON-NLS-1$

    private static final Map<String, String> KEYWORDS = new HashMap<>();

    static
    {
        String[] pairs = { "procedure", "процедура", "function", "функция", "endprocedure", "конецпроцедуры", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
            "endfunction", "конецфункции", "var", "перем", "val", "знач", "export", "экспорт", "if", "если", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
            "then", "тогда", "elsif", "иначеесли", "else", "иначе", "endif", "конецесли", "while", "пока", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
            "do", "цикл", "enddo", "конеццикла", "for", "для", "each", "каждого", "in", "из", "to", "по", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$
            "try", "попытка", "except", "исключение", "endtry", "конецпопытки", "return", "возврат", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
            "break", "прервать", "continue", "продолжить", "raise", "вызватьисключение", "execute", "выполнить", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
            "goto", "перейти", "new", "новый", "and", "и", "or", "или", "not", "не", "true", "истина", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$
            "false", "ложь", "undefined", "неопределено", "null", "null", "async", "асинх", "await", "ждать", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
            "addhandler", "добавитьобработчик", "removehandler", "удалитьобработчик" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        for (int i = 0; i < pairs.length; i += 2)
        {
            KEYWORDS.put(pairs[i], pairs[i]);
            KEYWORDS.put(pairs[i + 1], pairs[i]);
        }
    }

    private static final Set<String> METHOD_START = Set.of("procedure", "function", "async"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    private static final Set<String> METHOD_END = Set.of("endprocedure", "endfunction"); //$NON-NLS-1$ //$NON-NLS-2$
    private static final Set<String> BLOCK_WORDS = Set.of("then", "elsif", "else", "endif", "do", "enddo", "except", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
        "endtry", "endprocedure", "endfunction", "procedure", "function", "async"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
    private static final Set<String> IF_END = Set.of("elsif", "else", "endif"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    private static final Set<String> LOOP_END = Set.of("enddo"); //$NON-NLS-1$
    private static final Set<String> TRY_END = Set.of("except", "endtry"); //$NON-NLS-1$ //$NON-NLS-2$
    private static final Set<String> EXCEPT_END = Set.of("endtry"); //$NON-NLS-1$
    private static final Set<String> COMPARISON = Set.of("=", "<>", "<", ">", "<=", ">="); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

    @Override
    public IParseResult parse(Reader reader)
    {
        StringBuilder text = new StringBuilder();
        char[] buffer = new char[8192];
        try
        {
            for (int n = reader.read(buffer); n >= 0; n = reader.read(buffer))
            {
                text.append(buffer, 0, n);
            }
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
        return parse(text.toString());
    }

    @Override
    public IParseResult parse(ParserRule rule, Reader reader)
    {
        // The rule is ignored and the whole text is parsed as a module in this stub, unlike an
        // Xtext parser, which starts parsing at the given rule.
        return parse(reader);
    }

    @Override
    public IParseResult parse(RuleCall ruleCall, Reader reader, int initialLookAhead)
    {
        // The rule call and the look-ahead are ignored, and the whole text is parsed as a module,
        // unlike an Xtext parser, which parses from the given rule call.
        return parse(reader);
    }

    @Override
    public IParseResult reparse(IParseResult previousParseResult, ReplaceRegion replaceRegion)
    {
        // Applies the edit to the previous text and parses all of it again, where an Xtext parser
        // reparses only the changed region through partial parsing.
        StringBuilder text = new StringBuilder(previousParseResult.getRootNode().getText());
        replaceRegion.applyTo(text);
        return parse(text.toString());
    }

    /** Parses a module's text. */
    public IParseResult parse(String text)
    {
        return new Parse(text).run();
    }

    /** A token; kinds: ' ' white space, 'n' line break, '/' comment, 'a' word, '0' number, '"' string, '\'' date, 'o' operator. */
    private static final class Token
    {
        final char kind;
        final int offset;
        final int end;
        final int line;
        int endLine;
        final String text;
        final String keyword;

        Token(char kind, String source, int offset, int end, int line)
        {
            this.kind = kind;
            this.offset = offset;
            this.end = end;
            this.line = line;
            this.text = source.substring(offset, end);
            this.keyword = kind == 'a' ? KEYWORDS.get(text.toLowerCase(Locale.ROOT)) : null;
        }

        boolean isHidden()
        {
            return kind == ' ' || kind == 'n' || kind == '/';
        }
    }

    private static final class ParseError
        extends RuntimeException
    {
        private static final long serialVersionUID = 1L;

        ParseError(String message)
        {
            super(message, null, false, false);
        }
    }

    /** One parse of one text. */
    private static final class Parse
    {
        private final String text;
        private final List<Token> all = new ArrayList<>();
        /** The indexes in {@link #all} of the visible tokens. */
        private final List<Integer> visible = new ArrayList<>();
        /** First and last visible token (indexes in {@link #visible}) of each model object. */
        private final Map<EObject, int[]> spans = new IdentityHashMap<>();
        /** Syntax errors by visible token index. */
        private final Map<Integer, String> errors = new HashMap<>();
        private int p;

        Parse(String text)
        {
            this.text = text;
        }

        IParseResult run()
        {
            tokenize();
            ModuleImpl module = new ModuleImpl();
            while (cur() != null)
            {
                if (in(METHOD_START, cur()))
                {
                    module.getMethods().add(method());
                }
                else if (in(BLOCK_WORDS, cur()) || isOp(";")) //$NON-NLS-1$
                {
                    if (!isOp(";")) //$NON-NLS-1$
                    {
                        error(p, "Unexpected " + cur().text); //$NON-NLS-1$
                    }
                    p++;
                }
                else
                {
                    addStatement(module.list(Literals.MODULE__STATEMENTS), Set.of());
                }
            }
            new Resolver(module).run();
            return build(module);
        }

        // ---- lexer

        private void tokenize()
        {
            int i = 0;
            int line = 1;
            int n = text.length();
            while (i < n)
            {
                char c = text.charAt(i);
                int start = i;
                char kind;
                if (c == '\r' || c == '\n')
                {
                    i += c == '\r' && i + 1 < n && text.charAt(i + 1) == '\n' ? 2 : 1;
                    kind = 'n';
                }
                else if (Character.isWhitespace(c) || c == '\uFEFF')
                {
                    while (i < n && text.charAt(i) != '\r' && text.charAt(i) != '\n'
                        && (Character.isWhitespace(text.charAt(i)) || text.charAt(i) == '\uFEFF'))
                    {
                        i++;
                    }
                    kind = ' ';
                }
                else if (c == '/' && text.startsWith("//", i) || (c == '#' || c == '&') && atLineStart(i)) //$NON-NLS-1$
                {
                    i = lineEnd(i);
                    kind = '/';
                }
                else if (Character.isLetter(c) || c == '_')
                {
                    while (i < n && (Character.isLetterOrDigit(text.charAt(i)) || text.charAt(i) == '_'))
                    {
                        i++;
                    }
                    kind = 'a';
                }
                else if (Character.isDigit(c))
                {
                    while (i < n && (Character.isDigit(text.charAt(i))
                        || text.charAt(i) == '.' && i + 1 < n && Character.isDigit(text.charAt(i + 1))))
                    {
                        i++;
                    }
                    kind = '0';
                }
                else if (c == '"')
                {
                    i = stringEnd(i);
                    kind = '"';
                }
                else if (c == '\'')
                {
                    int close = text.indexOf('\'', i + 1);
                    i = close < 0 || close > lineEnd(i) ? lineEnd(i) : close + 1;
                    kind = '\'';
                }
                else
                {
                    i += text.startsWith("<>", i) || text.startsWith("<=", i) || text.startsWith(">=", i) ? 2 : 1; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    kind = 'o';
                }
                Token token = new Token(kind, text, start, i, line);
                if (!token.isHidden())
                {
                    visible.add(all.size());
                }
                all.add(token);
                for (int k = start; k < i; k++)
                {
                    char ch = text.charAt(k);
                    if (ch == '\n' || ch == '\r' && (k + 1 >= n || text.charAt(k + 1) != '\n'))
                    {
                        line++;
                    }
                }
                token.endLine = kind == 'n' ? line - 1 : line;
            }
        }

        private boolean atLineStart(int i)
        {
            int k = i - 1;
            while (k >= 0 && (text.charAt(k) == ' ' || text.charAt(k) == '\t' || text.charAt(k) == '\uFEFF'))
            {
                k--;
            }
            return k < 0 || text.charAt(k) == '\n' || text.charAt(k) == '\r';
        }

        private int lineEnd(int i)
        {
            while (i < text.length() && text.charAt(i) != '\r' && text.charAt(i) != '\n')
            {
                i++;
            }
            return i;
        }

        /** A string ends at its closing quote; it goes on over lines that start with '|'. */
        private int stringEnd(int i)
        {
            int n = text.length();
            i++;
            while (i < n)
            {
                char c = text.charAt(i);
                if (c == '"')
                {
                    if (i + 1 < n && text.charAt(i + 1) == '"')
                    {
                        i += 2;
                        continue;
                    }
                    return i + 1;
                }
                if (c == '\r' || c == '\n')
                {
                    int k = i;
                    while (k < n && Character.isWhitespace(text.charAt(k)))
                    {
                        k++;
                    }
                    if (k >= n || text.charAt(k) != '|')
                    {
                        return i;
                    }
                    i = k;
                }
                i++;
            }
            return i;
        }

        // ---- token access

        private Token cur()
        {
            return p < visible.size() ? all.get(visible.get(p)) : null;
        }

        private Token prev()
        {
            return p > 0 ? all.get(visible.get(p - 1)) : null;
        }

        private boolean isKw(String keyword)
        {
            return cur() != null && keyword.equals(cur().keyword);
        }

        private boolean isOp(String op)
        {
            return cur() != null && cur().kind == 'o' && cur().text.equals(op);
        }

        private Token next()
        {
            if (cur() == null)
            {
                throw new ParseError("Unexpected end of module"); //$NON-NLS-1$
            }
            return all.get(visible.get(p++));
        }

        private void expectKw(String keyword)
        {
            if (!isKw(keyword))
            {
                throw new ParseError(keyword + " expected"); //$NON-NLS-1$
            }
            p++;
        }

        private void expectOp(String op)
        {
            if (!isOp(op))
            {
                throw new ParseError("'" + op + "' expected"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            p++;
        }

        private String name()
        {
            if (cur() == null || cur().kind != 'a' || cur().keyword != null)
            {
                throw new ParseError("Name expected"); //$NON-NLS-1$
            }
            return next().text;
        }

        /** Whether the current token is on a later line than the one before it. */
        private boolean atNewLine()
        {
            return cur() == null || prev() == null || cur().line > prev().endLine;
        }

        private static boolean in(Set<String> keywords, Token token)
        {
            return token != null && token.keyword != null && keywords.contains(token.keyword);
        }

        private void error(int at, String message)
        {
            errors.putIfAbsent(Math.min(at, visible.size() - 1), message);
        }

        private <T extends EObject> T span(T object, int start)
        {
            spans.put(object, new int[] { start, p - 1 });
            return object;
        }

        private static BslObject create(EClass eClass)
        {
            return (BslObject)BslObjects.create(eClass);
        }

        // ---- methods and statements

        private Method method()
        {
            int start = p;
            if (isKw("async")) //$NON-NLS-1$
            {
                p++;
            }
            BslObject method = create(Literals.METHOD);
            method.set(Literals.METHOD__FUNCTION, "function".equals(next().keyword)); //$NON-NLS-1$
            int headerLine = prev().line;
            try
            {
                method.set(Literals.METHOD__NAME, name());
                expectOp("("); //$NON-NLS-1$
                while (!isOp(")")) //$NON-NLS-1$
                {
                    method.list(Literals.METHOD__FORMAL_PARAMS).add(formalParam());
                    if (!isOp(")")) //$NON-NLS-1$
                    {
                        expectOp(","); //$NON-NLS-1$
                    }
                }
                p++;
                if (isKw("export")) //$NON-NLS-1$
                {
                    p++;
                    method.set(Literals.METHOD__EXPORT, true);
                }
            }
            catch (ParseError e)
            {
                error(p, e.getMessage());
                while (cur() != null && cur().line == headerLine)
                {
                    p++;
                }
            }
            statements(method.list(Literals.METHOD__STATEMENTS), METHOD_END);
            if (in(METHOD_END, cur()))
            {
                p++;
            }
            else
            {
                error(p, "EndProcedure or EndFunction expected"); //$NON-NLS-1$
            }
            return span((Method)method, start);
        }

        private EObject formalParam()
        {
            int start = p;
            BslObject param = create(Literals.FORMAL_PARAM);
            if (isKw("val")) //$NON-NLS-1$
            {
                p++;
                param.set(Literals.FORMAL_PARAM__BY_VALUE, true);
            }
            param.set(Literals.VARIABLE__NAME, name());
            if (isOp("=")) //$NON-NLS-1$
            {
                p++;
                param.set(Literals.FORMAL_PARAM__DEFAULT_VALUE, unary());
            }
            return span(param, start);
        }

        /** Parses statements up to one of the end keywords (not consumed) or a method's start or end. */
        private void statements(List<Statement> target, Set<String> endKeywords)
        {
            while (cur() != null && !in(endKeywords, cur()) && !in(METHOD_START, cur()) && !in(METHOD_END, cur()))
            {
                if (isOp(";")) //$NON-NLS-1$
                {
                    // an empty statement
                    p++;
                }
                else if (in(BLOCK_WORDS, cur()))
                {
                    error(p, "Unexpected " + cur().text); //$NON-NLS-1$
                    p++;
                }
                else
                {
                    addStatement(target, endKeywords);
                }
            }
        }

        private void addStatement(List<Statement> target, Set<String> endKeywords)
        {
            int start = p;
            try
            {
                Statement statement = statement();
                if (isOp(";")) //$NON-NLS-1$
                {
                    p++;
                }
                else if (cur() != null && !atNewLine() && !in(endKeywords, cur()))
                {
                    throw new ParseError("';' expected"); //$NON-NLS-1$
                }
                if (statement != null)
                {
                    target.add(statement);
                }
            }
            catch (ParseError e)
            {
                error(p, e.getMessage());
                recover(start);
            }
        }

        /** Skips the rest of a broken statement: to its ';' or to the end of the line. */
        private void recover(int start)
        {
            if (p > start && atNewLine())
            {
                return;
            }
            int line = cur() == null ? 0 : cur().line;
            while (cur() != null && !isOp(";") && cur().line == line //$NON-NLS-1$
                && (p == start || !in(BLOCK_WORDS, cur())))
            {
                p++;
            }
            if (isOp(";")) //$NON-NLS-1$
            {
                p++;
            }
        }

        private Statement statement()
        {
            int start = p;
            String keyword = cur().keyword;
            if (keyword == null)
            {
                if (isOp("~")) //$NON-NLS-1$
                {
                    // a label
                    p++;
                    name();
                    expectOp(":"); //$NON-NLS-1$
                    return null;
                }
                Object left = postfix();
                BslObject statement = create(Literals.SIMPLE_STATEMENT);
                statement.set(Literals.SIMPLE_STATEMENT__LEFT, left);
                if (isOp("=")) //$NON-NLS-1$
                {
                    p++;
                    statement.set(Literals.SIMPLE_STATEMENT__RIGHT, expression());
                }
                else if (!(left instanceof Invocation))
                {
                    throw new ParseError("'=' or a call expected"); //$NON-NLS-1$
                }
                return span((Statement)statement, start);
            }
            switch (keyword)
            {
            case "var": //$NON-NLS-1$
                return declaration();
            case "if": //$NON-NLS-1$
                return ifStatement();
            case "while": //$NON-NLS-1$
                return block(header("do"), LOOP_END, "enddo"); //$NON-NLS-1$ //$NON-NLS-2$
            case "for": //$NON-NLS-1$
                return forStatement();
            case "try": //$NON-NLS-1$
                return tryStatement();
            case "await": //$NON-NLS-1$
                BslObject statement = create(Literals.SIMPLE_STATEMENT);
                statement.set(Literals.SIMPLE_STATEMENT__LEFT, expression());
                return span((Statement)statement, start);
            case "return": //$NON-NLS-1$
            case "raise": //$NON-NLS-1$
            case "execute": //$NON-NLS-1$
            case "goto": //$NON-NLS-1$
            case "break": //$NON-NLS-1$
            case "continue": //$NON-NLS-1$
            case "addhandler": //$NON-NLS-1$
            case "removehandler": //$NON-NLS-1$
                BslObject simple = keywordStatement(next().text);
                List<Object> expressions = simple.list(Literals.KEYWORD_STATEMENT__EXPRESSIONS);
                if (!keyword.equals("break") && !keyword.equals("continue") && cur() != null && !atNewLine() //$NON-NLS-1$ //$NON-NLS-2$
                    && !isOp(";") && !in(BLOCK_WORDS, cur())) //$NON-NLS-1$
                {
                    expressions.add(isOp("~") ? label() : expression()); //$NON-NLS-1$
                    if (keyword.endsWith("handler")) //$NON-NLS-1$
                    {
                        expectOp(","); //$NON-NLS-1$
                        expressions.add(expression());
                    }
                }
                return span((Statement)simple, start);
            default:
                throw new ParseError("Unexpected " + cur().text); //$NON-NLS-1$
            }
        }

        private EObject label()
        {
            int start = p;
            p++;
            BslObject literal = create(Literals.LITERAL);
            literal.set(Literals.LITERAL__VALUE, name());
            return span(literal, start);
        }

        private Statement declaration()
        {
            int start = p;
            p++;
            BslObject statement = create(Literals.DECLARE_STATEMENT);
            do
            {
                int variableStart = p;
                BslObject variable = create(Literals.DECLARED_VARIABLE);
                variable.set(Literals.VARIABLE__NAME, name());
                if (isKw("export")) //$NON-NLS-1$
                {
                    p++;
                    variable.set(Literals.DECLARED_VARIABLE__EXPORT, true);
                }
                statement.list(Literals.DECLARE_STATEMENT__VARIABLES).add(span(variable, variableStart));
            }
            while (isOp(",") && next() != null); //$NON-NLS-1$
            return span((Statement)statement, start);
        }

        private static BslObject keywordStatement(String keyword)
        {
            BslObject statement = create(Literals.KEYWORD_STATEMENT);
            statement.set(Literals.KEYWORD_STATEMENT__KEYWORD, keyword);
            return statement;
        }

        /**
         * Parses the keyword and the condition of a block's header up to its closing keyword (Then,
         * Do); a broken condition is an error that keeps the block.
         */
        private BslObject header(String closingKeyword)
        {
            int start = p;
            BslObject statement = keywordStatement(next().text);
            int line = prev().line;
            try
            {
                statement.list(Literals.KEYWORD_STATEMENT__EXPRESSIONS).add(expression());
                expectKw(closingKeyword);
            }
            catch (ParseError e)
            {
                error(p, e.getMessage());
                while (cur() != null && cur().line == line && !isKw(closingKeyword))
                {
                    p++;
                }
                if (isKw(closingKeyword))
                {
                    p++;
                }
            }
            spans.put(statement, new int[] { start, p - 1 });
            return statement;
        }

        /** Parses a block's statements and its end keyword; a missing end is an error that keeps the block. */
        private Statement block(BslObject statement, Set<String> endKeywords, String endKeyword)
        {
            int start = spans.get(statement)[0];
            statements(statement.list(Literals.KEYWORD_STATEMENT__STATEMENTS), endKeywords);
            if (endKeyword != null)
            {
                if (isKw(endKeyword))
                {
                    p++;
                }
                else
                {
                    error(p, endKeyword + " expected"); //$NON-NLS-1$
                }
            }
            return span((Statement)statement, start);
        }

        private Statement ifStatement()
        {
            BslObject statement = header("then"); //$NON-NLS-1$
            int start = spans.get(statement)[0];
            statements(statement.list(Literals.KEYWORD_STATEMENT__STATEMENTS), IF_END);
            while (isKw("elsif")) //$NON-NLS-1$
            {
                statement.list(Literals.KEYWORD_STATEMENT__STATEMENTS)
                    .add(block(header("then"), IF_END, null)); //$NON-NLS-1$
            }
            if (isKw("else")) //$NON-NLS-1$
            {
                int elseStart = p;
                BslObject part = keywordStatement(next().text);
                spans.put(part, new int[] { elseStart, p - 1 });
                statement.list(Literals.KEYWORD_STATEMENT__STATEMENTS).add(block(part, IF_END, null));
            }
            if (isKw("endif")) //$NON-NLS-1$
            {
                p++;
            }
            else
            {
                error(p, "EndIf expected"); //$NON-NLS-1$
            }
            return span((Statement)statement, start);
        }

        private Statement forStatement()
        {
            int start = p;
            BslObject statement = keywordStatement(next().text);
            List<Object> expressions = statement.list(Literals.KEYWORD_STATEMENT__EXPRESSIONS);
            int line = prev().line;
            try
            {
                boolean each = isKw("each"); //$NON-NLS-1$
                if (each)
                {
                    p++;
                }
                int variableStart = p;
                BslObject variable = create(Literals.STATIC_FEATURE_ACCESS);
                variable.set(Literals.FEATURE_ACCESS__NAME, name());
                expressions.add(span(variable, variableStart));
                if (each)
                {
                    expectKw("in"); //$NON-NLS-1$
                    expressions.add(expression());
                }
                else
                {
                    expectOp("="); //$NON-NLS-1$
                    expressions.add(expression());
                    expectKw("to"); //$NON-NLS-1$
                    expressions.add(expression());
                }
                expectKw("do"); //$NON-NLS-1$
            }
            catch (ParseError e)
            {
                error(p, e.getMessage());
                while (cur() != null && cur().line == line && !isKw("do")) //$NON-NLS-1$
                {
                    p++;
                }
                if (isKw("do")) //$NON-NLS-1$
                {
                    p++;
                }
            }
            spans.put(statement, new int[] { start, p - 1 });
            return block(statement, LOOP_END, "enddo"); //$NON-NLS-1$
        }

        private Statement tryStatement()
        {
            int start = p;
            BslObject statement = keywordStatement(next().text);
            spans.put(statement, new int[] { start, p - 1 });
            statements(statement.list(Literals.KEYWORD_STATEMENT__STATEMENTS), TRY_END);
            if (isKw("except")) //$NON-NLS-1$
            {
                int exceptStart = p;
                BslObject part = keywordStatement(next().text);
                spans.put(part, new int[] { exceptStart, p - 1 });
                statement.list(Literals.KEYWORD_STATEMENT__STATEMENTS).add(block(part, EXCEPT_END, null));
            }
            return block(statement, EXCEPT_END, "endtry"); //$NON-NLS-1$
        }

        // ---- expressions

        private Object expression()
        {
            return binary(0);
        }

        private static final String[][] LEVELS = { { "or" }, { "and" }, null, { "+", "-" }, { "*", "/", "%" } }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$

        /** Binary operators by level: Or, And, comparison, additive, multiplicative; Not before comparison. */
        private Object binary(int level)
        {
            if (level == LEVELS.length)
            {
                return unary();
            }
            int start = p;
            if (level == 2 && isKw("not")) //$NON-NLS-1$
            {
                return operation(next().text, start, binary(2));
            }
            Object left = binary(level + 1);
            while (cur() != null && isOperator(level))
            {
                String operator = next().text;
                left = operation(operator, start, left, binary(level + 1));
            }
            return left;
        }

        private boolean isOperator(int level)
        {
            if (level == 2)
            {
                return cur().kind == 'o' && COMPARISON.contains(cur().text);
            }
            for (String operator : LEVELS[level])
            {
                if (operator.equals(cur().keyword) || cur().kind == 'o' && operator.equals(cur().text))
                {
                    return true;
                }
            }
            return false;
        }

        private EObject operation(String operator, int start, Object... operands)
        {
            BslObject operation = create(Literals.OPERATION);
            operation.set(Literals.OPERATION__OPERATOR, operator);
            for (Object operand : operands)
            {
                operation.list(Literals.OPERATION__OPERANDS).add(operand);
            }
            return span(operation, start);
        }

        private Object unary()
        {
            int start = p;
            if (isOp("-") || isOp("+")) //$NON-NLS-1$ //$NON-NLS-2$
            {
                return operation(next().text, start, unary());
            }
            return postfix();
        }

        /** A primary expression with its member accesses, indexes and calls. */
        private Object postfix()
        {
            int start = p;
            Object result = primary();
            while (true)
            {
                if (isOp(".")) //$NON-NLS-1$
                {
                    p++;
                    if (cur() == null || cur().kind != 'a')
                    {
                        throw new ParseError("Name expected"); //$NON-NLS-1$
                    }
                    BslObject access = create(Literals.DYNAMIC_FEATURE_ACCESS);
                    access.set(Literals.DYNAMIC_FEATURE_ACCESS__SOURCE, result);
                    access.set(Literals.FEATURE_ACCESS__NAME, next().text);
                    result = span(access, start);
                }
                else if (isOp("[")) //$NON-NLS-1$
                {
                    p++;
                    BslObject access = create(Literals.INDEX_ACCESS);
                    access.set(Literals.INDEX_ACCESS__SOURCE, result);
                    access.set(Literals.INDEX_ACCESS__INDEX, expression());
                    expectOp("]"); //$NON-NLS-1$
                    result = span(access, start);
                }
                else if (isOp("(")) //$NON-NLS-1$
                {
                    if (!(result instanceof FeatureAccess))
                    {
                        throw new ParseError("Unexpected ("); //$NON-NLS-1$
                    }
                    BslObject invocation = create(Literals.INVOCATION);
                    invocation.set(Literals.INVOCATION__METHOD_ACCESS, result);
                    arguments(invocation.list(Literals.INVOCATION__PARAMS));
                    result = span(invocation, start);
                }
                else
                {
                    return result;
                }
            }
        }

        /** Parses (a, , b); empty arguments are left out. */
        private void arguments(List<Object> target)
        {
            expectOp("("); //$NON-NLS-1$
            while (!isOp(")")) //$NON-NLS-1$
            {
                if (isOp(",")) //$NON-NLS-1$
                {
                    p++;
                    continue;
                }
                target.add(expression());
                if (!isOp(")")) //$NON-NLS-1$
                {
                    expectOp(","); //$NON-NLS-1$
                }
            }
            p++;
        }

        private Object primary()
        {
            Token token = cur();
            if (token == null)
            {
                throw new ParseError("Expression expected"); //$NON-NLS-1$
            }
            int start = p;
            if (token.kind == '0' || token.kind == '"' || token.kind == '\'' || token.keyword != null
                && Set.of("true", "false", "undefined", "null").contains(token.keyword)) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            {
                BslObject literal = create(Literals.LITERAL);
                literal.set(Literals.LITERAL__VALUE, next().text);
                return span(literal, start);
            }
            if (isOp("(")) //$NON-NLS-1$
            {
                p++;
                Object inner = expression();
                expectOp(")"); //$NON-NLS-1$
                return inner;
            }
            if (isOp("?")) //$NON-NLS-1$
            {
                p++;
                BslObject operation = create(Literals.OPERATION);
                operation.set(Literals.OPERATION__OPERATOR, "?"); //$NON-NLS-1$
                arguments(operation.list(Literals.OPERATION__OPERANDS));
                return span(operation, start);
            }
            if (isKw("new")) //$NON-NLS-1$
            {
                p++;
                BslObject newExpression = create(Literals.NEW_EXPRESSION);
                if (!isOp("(")) //$NON-NLS-1$
                {
                    newExpression.set(Literals.NEW_EXPRESSION__TYPE_NAME, name());
                }
                if (isOp("(")) //$NON-NLS-1$
                {
                    arguments(newExpression.list(Literals.NEW_EXPRESSION__PARAMS));
                }
                return span(newExpression, start);
            }
            if (isKw("await")) //$NON-NLS-1$
            {
                return operation(next().text, start, unary());
            }
            BslObject access = create(Literals.STATIC_FEATURE_ACCESS);
            access.set(Literals.FEATURE_ACCESS__NAME, name());
            return span(access, start);
        }

        // ---- node model

        private IParseResult build(ModuleImpl module)
        {
            NodeModelBuilder builder = new NodeModelBuilder();
            ICompositeNode root = builder.newRootNode(text);
            builder.associateWithSemanticElement(root, module);
            Map<EObject, int[]> tokenSpans = new IdentityHashMap<>();
            spans.forEach((object, span) -> {
                if (span[0] <= span[1])
                {
                    tokenSpans.put(object, new int[] { visible.get(span[0]), visible.get(span[1]) });
                }
            });
            Map<Integer, String> tokenErrors = new HashMap<>();
            errors.forEach((at, message) -> tokenErrors.put(at < 0 ? -1 : visible.get(at), message));
            if (tokenErrors.containsKey(-1))
            {
                // an error at the end of an empty text: nothing to mark it on
                tokenErrors.remove(-1);
            }
            new Object()
            {
                void emit(ICompositeNode node, EObject object, int from, int to)
                {
                    List<EObject> children = new ArrayList<>();
                    for (EObject child : object.eContents())
                    {
                        if (tokenSpans.containsKey(child))
                        {
                            children.add(child);
                        }
                    }
                    children.sort(Comparator.comparingInt(child -> tokenSpans.get(child)[0]));
                    int next = 0;
                    for (int i = from; i <= to;)
                    {
                        while (next < children.size() && tokenSpans.get(children.get(next))[0] < i)
                        {
                            next++;
                        }
                        if (next < children.size() && tokenSpans.get(children.get(next))[0] == i)
                        {
                            EObject child = children.get(next++);
                            int[] span = tokenSpans.get(child);
                            ICompositeNode composite = builder.newCompositeNode(null, 0, node);
                            builder.associateWithSemanticElement(composite, child);
                            emit(composite, child, span[0], span[1]);
                            i = span[1] + 1;
                        }
                        else
                        {
                            Token token = all.get(i);
                            String message = tokenErrors.get(i);
                            builder.newLeafNode(token.offset, token.end - token.offset, null, token.isHidden(),
                                message == null ? null : new SyntaxErrorMessage(message, SYNTAX_ERROR), node);
                            i++;
                        }
                    }
                }
            }.emit(root, module, 0, all.size() - 1);
            return builder.createParseResult(module, root, !tokenErrors.isEmpty());
        }
    }

    /** Resolves the names of static feature accesses to variables and methods. */
    private static final class Resolver
    {
        private final ModuleImpl module;
        private final Map<String, EObject> moduleScope = new HashMap<>();
        private final Map<String, EObject> methods = new HashMap<>();

        Resolver(ModuleImpl module)
        {
            this.module = module;
        }

        void run()
        {
            for (Method method : module.getMethods())
            {
                if (method.getName() != null)
                {
                    methods.putIfAbsent(key(method.getName()), method);
                }
            }
            declare(module.list(Literals.MODULE__STATEMENTS), moduleScope);
            resolve(module, Literals.MODULE__IMPLICIT_VARIABLES, moduleScope, module.list(Literals.MODULE__STATEMENTS));
            for (Method method : module.getMethods())
            {
                Map<String, EObject> scope = new HashMap<>();
                method.getFormalParams().forEach(param -> scope.putIfAbsent(key(param.getName()), param));
                declare(method.allStatements(), scope);
                resolve((BslObject)method, Literals.METHOD__IMPLICIT_VARIABLES, scope,
                    ((BslObject)method).list(Literals.METHOD__STATEMENTS));
            }
        }

        private static void declare(List<Statement> statements, Map<String, EObject> scope)
        {
            for (Statement statement : statements)
            {
                if (statement.eClass() == Literals.DECLARE_STATEMENT)
                {
                    for (Object variable : ((BslObject)statement).list(Literals.DECLARE_STATEMENT__VARIABLES))
                    {
                        BslObject declared = (BslObject)variable;
                        scope.putIfAbsent(key((String)declared.get(Literals.VARIABLE__NAME)), declared);
                    }
                }
            }
        }

        /** Makes the implicit locals of assignments and For loops, then resolves every access. */
        private void resolve(BslObject owner, EStructuralFeature implicitVariables, Map<String, EObject> scope,
            List<Statement> statements)
        {
            List<StaticFeatureAccess> accesses = new ArrayList<>();
            for (Statement statement : statements)
            {
                statement.eAllContents().forEachRemaining(object -> {
                    if (object instanceof StaticFeatureAccess)
                    {
                        accesses.add((StaticFeatureAccess)object);
                    }
                });
            }
            for (StaticFeatureAccess access : accesses)
            {
                String key = key(access.getName());
                if (isTarget(access) && !scope.containsKey(key) && !moduleScope.containsKey(key))
                {
                    BslObject variable = (BslObject)BslObjects.create(Literals.IMPLICIT_VARIABLE);
                    variable.set(Literals.VARIABLE__NAME, access.getName());
                    owner.list(implicitVariables).add(variable);
                    scope.put(key, variable);
                }
            }
            for (StaticFeatureAccess access : accesses)
            {
                String key = key(access.getName());
                EObject feature = access.eContainmentFeature() == Literals.INVOCATION__METHOD_ACCESS ? methods.get(key)
                    : scope.containsKey(key) ? scope.get(key) : moduleScope.get(key);
                if (feature != null)
                {
                    BslObject entry = (BslObject)BslObjects.create(Literals.FEATURE_ENTRY);
                    entry.set(Literals.FEATURE_ENTRY__FEATURE, feature);
                    access.getFeatureEntries().add((FeatureEntry)entry);
                }
            }
        }

        /** The target of an assignment or the variable of a For loop. */
        private static boolean isTarget(StaticFeatureAccess access)
        {
            EObject container = access.eContainer();
            if (access.eContainmentFeature() == Literals.SIMPLE_STATEMENT__LEFT)
            {
                return ((BslObject)container).get(Literals.SIMPLE_STATEMENT__RIGHT) != null;
            }
            return access.eContainmentFeature() == Literals.KEYWORD_STATEMENT__EXPRESSIONS
                && ((BslObject)container).list(Literals.KEYWORD_STATEMENT__EXPRESSIONS).indexOf(access) == 0
                && "for".equals(KEYWORDS.get( //$NON-NLS-1$
                    ((String)((BslObject)container).get(Literals.KEYWORD_STATEMENT__KEYWORD)).toLowerCase(Locale.ROOT)));
        }

        private static String key(String name)
        {
            return name == null ? "" : name.toLowerCase(Locale.ROOT); //$NON-NLS-1$
        }
    }
}
