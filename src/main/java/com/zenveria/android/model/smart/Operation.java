/*
 * Combines the result sets of two or more child nodes with AND or OR, adding up the weights of
 * elements found in several operands so that elements matching more terms rank higher. Children
 * are evaluated in order on every result() call. The first child seeds an accumulator, and each
 * later child is merged into it in place.
 */
package com.zenveria.android.model.smart;

import com.zenveria.android.utils.Set;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Operation implements Node
{
    public static final String FAIL_CREATE = "Binary logic operation has to contain at least 2 operands";

    final List<Node> operands;
    final OperationType operationType;

    /**
     * Rejects a null list or fewer than two operands with an IOException.
     */
    public static Operation create(final List<Node> operands, final OperationType operation) throws IOException
    {
        if (operands != null && operands.size() >= 2)
        {
            return new Operation(operands, operation);
        }
        throw new IOException(FAIL_CREATE);
    }

    private Operation(final List<Node> terms, final OperationType operation)
    {
        // Copied because Parser clears and reuses its list right after calling create.
        operands = new ArrayList<Node>(terms);
        operationType = operation;
    }

    @Override public Set<AbstractElementWeighted> result()
    {
        Set<AbstractElementWeighted> result = new Set<AbstractElementWeighted>();

        // Seeding with the first operand gives AND something to intersect.
        result.addAll(operands.get(0).result());

        for (int i = 1; i != operands.size(); i++)
        {
            Set<AbstractElementWeighted> operand2Result = operands.get(i).result();
            switch (operationType)
            {
            case AND:
                // The accumulator is passed second and is the set that gets modified.
                retainAll(operand2Result, result);
                break;
            case OR:
                addAll(operand2Result, result);
                break;
            default:
                throw new UnsupportedOperationException("Unknown operation");
            }
        }

        return result;
    }

    /**
     * Adds elements from operand2 to operand1.
     * Increments weight for doubled elements.
     */
    private void addAll(final Set<AbstractElementWeighted> operand2, final Set<AbstractElementWeighted> operand1)
    {
        for (final AbstractElementWeighted e2 : operand2)
        {
            if (operand1.contains(e2))
            {
                // e.g. weight 1 in the accumulator plus weight 1 from this operand gives 2.
                updateWeight(e2, operand1);
            }
            else
            {
                operand1.add(e2);
            }
        }
    }

    /**
     * Retains only common elements from operand1 and operand2.
     * Results are stored into operand1.
     * Increment weight for common elements
     */
    private void retainAll(final Set<AbstractElementWeighted> operand2, final Set<AbstractElementWeighted> operand1)
    {
        // e.g. accumulator {a:1, b:1} and operand {b:1, c:1} leave {b:2}: the shared b is summed
        // first, then a is dropped.
        for (final AbstractElementWeighted e2 : operand2)
        {
            if (operand1.contains(e2))
            {
                updateWeight(e2, operand1);
            }
        }

        for (final Iterator<AbstractElementWeighted> iterator1 = operand1.iterator(); iterator1.hasNext(); )
        {
            final AbstractElementWeighted e1 = iterator1.next();
            if (!operand2.contains(e1))
            {
                iterator1.remove();
            }
        }
    }

    private void updateWeight(final AbstractElementWeighted newElement,
                              final Set<AbstractElementWeighted> set)
    {
        // Takes the stored entry equal to newElement and adds newElement's weight to it.
        final AbstractElementWeighted oldElement = set.get(newElement);

        oldElement.setWeight(oldElement.getWeight() + newElement.getWeight());
        set.remove(newElement);
        set.add(oldElement);
    }
}
