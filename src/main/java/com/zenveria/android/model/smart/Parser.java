/*
 * Turns a text query into a tree of Value leaves joined by Operation nodes, plus a sort criterion.
 * The constructor splits off a trailing ORDER BY clause, and getQueryTree parses the rest left to
 * right, recursing into brackets. A run of AND operands is gathered into one list. After an OR,
 * the whole rest is parsed as a single operand, so AND binds tighter than OR: 'A AND B OR C AND D'
 * becomes OR(AND(A, B), AND(C, D)).
 */
package com.zenveria.android.model.smart;

import android.text.TextUtils;
import android.util.Pair;

import com.zenveria.android.pieces.AbstractElement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Parser
{
    /**
     * A term is a key (word or word.word), then CONTAINS or EQUALS, then a double-quoted value
     * that cannot itself contain a double quote; e.g. 'Name EQUALS "Car"' gives key Name,
     * criterion EQUALS, value Car and end index 17.
     */
    private static final Pattern keyValuePattern = Pattern.compile("\\s?(\\w+|\\w+\\.\\w+)\\s(CONTAINS|EQUALS)\\s" +
                                                                   '"' +
                                                                   "([a-zA-Z_0-9\\s!#$%&()+,-.:;<=>?@^`/{|}~]+)" +
                                                                   '"');
    /**
     * The operator must follow whitespace at the start of the remaining text.
     */
    private static final Pattern operationPattern = Pattern.compile("\\s(AND|OR?)");
    private static final Pattern sortPattern = Pattern.compile("\\sORDER\\sBY\\s(\\w+)\\s(ASC|DESC)");

    /**
     * Passed unchanged to every Value the parser builds.
     */
    private final List<AbstractElement> elements;
    private final String queryPart, sortPart;

    public Parser(final String query, final List<AbstractElement> elements)
    {
        this.elements = elements;
        final Matcher matcher = sortPattern.matcher(query);
        if (matcher.find())
        {
            // Keeps only the text before the first ORDER BY clause, so anything after the clause
            // is dropped; sortPart keeps the full match, including its leading space, so
            // getSortCriterion can match it again as a whole.
            queryPart = sortPattern.split(query)[0];
            sortPart = matcher.group();
        }
        else
        {
            queryPart = query;
            sortPart = null;
        }
    }

    public SortCriterion getSortCriterion() throws IOException
    {
        if (TextUtils.isEmpty(sortPart))
        {
            return SortCriterion.createDefault();
        }

        final Matcher matcher = sortPattern.matcher(sortPart);
        if (!matcher.matches())
        {
            throw new IOException("Error parsing smart term: sort incorrect format");
        }

        return new SortCriterion(matcher.group(1), SortType.valueOf(matcher.group(2)));
    }

    public Node getQueryTree() throws IOException
    {
        return parse(queryPart);
    }

    private Node parse(final String query) throws IOException
    {
        Pair<Node, String> firstTerm = parseFirstOperand(query);

        final List<Node> operands = new ArrayList<Node>();
        operands.add(firstTerm.first);

        String remainingQuery = firstTerm.second;
        OperationType prevOperation = null;
        while (!TextUtils.isEmpty(remainingQuery))
        {
            Pair<OperationType, Integer> op = parseOperation(remainingQuery);
            Pair<Node, String> curTerm = parseNextOperand(op.first, remainingQuery.substring(op.second));
            remainingQuery = curTerm.second;

            // When AND gives way to OR, the AND operands gathered so far become one subtree that
            // is the first OR operand.
            if (op.first != prevOperation && prevOperation != null)
            {
                Operation subtree = Operation.create(operands, prevOperation);
                operands.clear();
                operands.add(subtree);
            }

            operands.add(curTerm.first);
            prevOperation = op.first;
        }

        // A lone operand is returned as is, since Operation.create needs at least two.
        return operands.size() > 1 ? Operation.create(operands, prevOperation) : firstTerm.first;
    }

    private Pair<Node, String> parseFirstOperand(final String query) throws IOException
    {
        // Trimming drops the whitespace left after an operator.
        final String term = query.trim();
        Node operand;
        String remainingQuery;
        if (term.startsWith("("))
        {
            Pair<String, Integer> pair = getExpressionInBrackets(term);
            operand = parse(pair.first);
            remainingQuery = term.substring(pair.second);
        }
        else
        {
            Pair<Node, Integer> pair = parseKeyValueTerm(term);
            operand = pair.first;
            remainingQuery = term.substring(pair.second);
        }

        return Pair.create(operand, remainingQuery);
    }

    //"(A AND B OR C) ORDER BY D ASC" -> "A AND B OR C", 14
    //"(A AND B OR C)" -> "A AND B OR C", 14
    private static Pair<String, Integer> getExpressionInBrackets(final String query) throws IOException
    {
        // Starts at the opening bracket and stops on the character where depth returns to zero,
        // which is its matching ')'; brackets inside quoted values are counted too.
        int endPos = 0;
        int level = 0;
        while (true)
        {
            if (endPos == query.length())
            {
                endPos = -1;
                break;
            }
            char c = query.charAt(endPos);
            if (c == '(')
            {
                level++;
            }
            if (c == ')')
            {
                level--;
            }
            if (level == 0)
            {
                break;
            }
            endPos++;
        }
        if (endPos == -1)
        {
            // Reached when the text ends before depth returns to zero.
            throw new IOException("Error parsing smart term: parenthesis level doesn't match");
        }
        return Pair.create(query.substring(1, endPos), endPos + 1);
    }

    //format "KEY CRITERION "VALUE"": 'Name EQUALS "Car"'
    //As KEY could be used meta data fields of content and file entity
    private Pair<Node, Integer> parseKeyValueTerm(final String query) throws IOException
    {
        final Matcher matcher = keyValuePattern.matcher(query);
        // lookingAt anchors the match at the start without needing the whole string to match,
        // which leaves the rest for the operator loop.
        if (matcher.lookingAt())
        {
            final String key = matcher.group(1);
            final String criterion = matcher.group(2);
            final String value = matcher.group(3);

            return new Pair<Node, Integer>(
                    new Value(key, value, Criterion.valueOf(criterion.toUpperCase()), elements),
                    matcher.end());
        }
        throw new IOException("Error parsing smart term: key-value term incorrect format");
    }

    private static Pair<OperationType, Integer> parseOperation(final String query) throws IOException
    {
        final Matcher matcher = operationPattern.matcher(query);
        if (matcher.lookingAt())
        {
            // The end index points just after the operator word, so the text given to the next
            // operand starts with whitespace.
            return Pair.create(OperationType.valueOf(matcher.group(1).toUpperCase()), matcher.end());
        }
        throw new IOException("Error parsing smart term: operation incorrect format");
    }

    private Pair<Node, String> parseNextOperand(final OperationType prevOperation,
                                                final String query) throws IOException
    {
        // After AND only the next term or bracket is taken, so the loop goes on; after OR the
        // whole remainder is parsed recursively, and the empty remainder ends the caller's loop.
        if (prevOperation == OperationType.AND)
        {
            return parseFirstOperand(query);
        }
        return Pair.create(parse(query), "");
    }
}
