/*
 * Pairs a search element with an integer weight that ranks it in query results. Equality and
 * hashing look only at the wrapped element, so one element with different weights is one set
 * member, while compare orders by weight and then by modified-at.
 */
package com.zenveria.android.model.smart;

import com.zenveria.android.pieces.AbstractElement;

public class AbstractElementWeighted
{
    /**
     * Starts at 0 unless a constructor supplies a weight.
     */
    private int weight = 0;
    private final AbstractElement element;

    /**
     * Shares the source's element reference and copies its weight.
     */
    public AbstractElementWeighted(final AbstractElementWeighted element)
    {
        this.element = element.element;
        this.weight = element.weight;
    }

    public AbstractElementWeighted(final AbstractElement element)
    {
        this.element = element;
    }

    public AbstractElementWeighted(final AbstractElement element, final int weight)
    {
        this.element = element;
        this.weight = weight;
    }

    @Override public boolean equals(final Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        final AbstractElementWeighted that = (AbstractElementWeighted) o;

        // Weight is left out, so (e, 1) equals (e, 3), and hashCode follows the same rule.
        return (element != null ? element.equals(that.element) : that.element == null);
    }

    @Override public int hashCode()
    {
        return element != null ? element.hashCode() : 0;
    }

    public void setWeight(final int weight)
    {
        this.weight = weight;
    }

    public int getWeight()
    {
        return weight;
    }

    public AbstractElement getElement()
    {
        return element;
    }

    /**
     * Returns -1, 0 or 1; weights 2 and 2 with modified-at 5 and 9 give -1. Both elements must be
     * non-null once the weights tie.
     */
    public int compare(final AbstractElementWeighted anotherElement)
    {
        if (this.weight < anotherElement.weight)
        {
            return -1;
        }
        if (this.weight > anotherElement.weight)
        {
            return 1;
        }
        if (this.element.getModifiedAt() < anotherElement.element.getModifiedAt())
        {
            return -1;
        }
        if (this.element.getModifiedAt() > anotherElement.element.getModifiedAt())
        {
            return 1;
        }
        return 0;
    }
}
