/*
 * Runs smart-content queries for a context. It loads every element the database returns for that
 * context, and Parser turns an expression into a query tree and a sort criterion. Evaluating the
 * tree gives a set of weighted elements, which are sorted by the criterion's key and unwrapped
 * into a plain list. The validating entry point first parses the expression against an empty list,
 * so a malformed expression is logged and answered with an empty list before any database read.
 * Sorting always orders ascending by the chosen comparator, and any sort type other than ASC
 * reverses the sorted list.
 */
package com.zenveria.android.provider;

import com.zenveria.android.Zenveria;
import com.zenveria.android.database.request.DatabaseData;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.model.smart.AbstractElementWeighted;
import com.zenveria.android.model.smart.Node;
import com.zenveria.android.model.smart.Parser;
import com.zenveria.android.model.smart.SortCriterion;
import com.zenveria.android.model.smart.SortType;
import com.zenveria.android.pieces.AbstractElement;
import com.zenveria.android.utils.Set;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;

import javax.inject.Inject;

import net.sqlcipher.Cursor;

public class SmartContentProvider {
    private static final Logger L = Logger.getLogger(SmartContentProvider.class);

    @Inject
    IDatabaseManager databaseManager;

    public SmartContentProvider() {
        Zenveria.getComponent().inject(this);
    }

    public List<AbstractElement> getSmartContent(String expression, ContextId contextId) {
        // Declared outside the try so the finally block can close the cursor even when parsing or
        // evaluation throws.
        Cursor cursor = null;
        try {
            cursor = databaseManager.getContentForUser(contextId);
            // All rows are copied into elements before parsing, which lets the cursor be closed in
            // finally once the query result exists.
            final List<AbstractElement> abstractElements = DatabaseData.cursorToAbstractElements(cursor);
            Parser parser = new Parser(expression, abstractElements);
            Node node = parser.getQueryTree();

            SortCriterion sortCriterion = parser.getSortCriterion();

            Set<AbstractElementWeighted> elements = node.result();
            return sort(elements, sortCriterion);
        } catch (IOException e) {
            // An IOException from parsing or evaluation is logged and turned into an immutable
            // empty list; other exceptions propagate, and the cursor is still closed.
            L.e(e);
            return Collections.emptyList();
        } finally {
            if (cursor != null)
            cursor.close();
        }
    }

    /**
     * The expression is parsed twice on success: once here against no elements, and again inside
     * getSmartContent against real data.
     */
    public List<AbstractElement> getSmartContentIfValidExpression(String expression, ContextId contextId) {
        List<AbstractElement> abstractElements = new ArrayList<>();
        try {
            // Parse against an empty list first to validate the expression
            Parser parser = new Parser(expression, abstractElements);
            parser.getQueryTree();
            parser.getSortCriterion();
            return getSmartContent(expression, contextId);
        } catch (IOException e) {
            L.e(e);
            return Collections.emptyList();
        }
    }

    private List<AbstractElement> sort(Set<AbstractElementWeighted> elements, SortCriterion sortCriterion) {
        // The set is copied into a list because Collections.sort needs one. That sort is stable,
        // so ties keep the set's iteration order.
        List<AbstractElementWeighted> abstractElementWeightedList = new ArrayList<>(elements);
        Comparator<AbstractElementWeighted> comparator = createComparator(sortCriterion.getKey());
        Collections.sort(abstractElementWeightedList, comparator);
        List<AbstractElement> result;

        // Example with created times 5, 2, 9: the sort gives 2, 5, 9; ASC returns it as is, and
        // any other type returns 9, 5, 2.
        if (sortCriterion.getSortType() == SortType.ASC) {
            result = getElements(abstractElementWeightedList);
        } else {
            result = getElementsReverse(abstractElementWeightedList);
        }
        return result;
    }

    private Comparator<AbstractElementWeighted> createComparator(final String sortKey) {
        Comparator<AbstractElementWeighted> comparator;
        // Matching is exact and case-sensitive; any key other than the three names is looked up as
        // an element attribute in the default branch.
        switch (sortKey) {
            case "relevance":
                comparator = new Comparator<AbstractElementWeighted>() {
                    @Override
                    public int compare(AbstractElementWeighted lhs, AbstractElementWeighted rhs) {
                        return lhs.compare(rhs);
                    }
                };
                break;
            case "created":
                comparator = new Comparator<AbstractElementWeighted>() {
                    @Override
                    public int compare(AbstractElementWeighted lhs, AbstractElementWeighted rhs) {
                        final long lhsCreatedAt = lhs.getElement().getCreatedAt();
                        final long rhsCreatedAt = rhs.getElement().getCreatedAt();
                        // Explicit comparisons avoid subtracting two longs and narrowing to int,
                        // which could overflow and flip the sign.
                        if (lhsCreatedAt < rhsCreatedAt) {
                            return -1;
                        } else if (lhsCreatedAt > rhsCreatedAt) {
                            return 1;
                        }
                        return 0;
                    }
                };
                break;
            case "modified":
                comparator = new Comparator<AbstractElementWeighted>() {
                    @Override
                    public int compare(AbstractElementWeighted lhs, AbstractElementWeighted rhs) {
                        final long lhsModifiedAt = lhs.getElement().getModifiedAt();
                        final long rhsModifiedAt = rhs.getElement().getModifiedAt();
                        if (lhsModifiedAt < rhsModifiedAt) {
                            return -1;
                        } else if (lhsModifiedAt > rhsModifiedAt) {
                            return 1;
                        }
                        return 0;
                    }
                };
                break;
            default:
                comparator = new Comparator<AbstractElementWeighted>() {
                    @Override
                    public int compare(AbstractElementWeighted lhs, AbstractElementWeighted rhs) {
                        // Values are fetched inside every comparison, so a missing key is logged
                        // again each time that element is compared during the sort.
                        String lhsValue = null;
                        try {
                            lhsValue = lhs.getElement().getValueByKey(sortKey);
                        } catch (IOException e) {
                            L.w("No %s for %s", sortKey, lhs.getElement().slug);
                        }
                        String rhsValue = null;
                        try {
                            rhsValue = rhs.getElement().getValueByKey(sortKey);
                        } catch (IOException e) {
                            L.w("No %s for %s", sortKey, rhs.getElement().slug);
                        }

                        // Missing values sort before present ones, and two missing values fall
                        // back to the relevance order. For values "b", missing and "A", ascending
                        // order is missing, "A", "b", since compareToIgnoreCase ignores case.
                        if (lhsValue == null && rhsValue == null) {
                            return lhs.compare(rhs);
                        } else if (lhsValue == null) {
                            return -1;
                        } else if (rhsValue == null) {
                            return 1;
                        }
                        return lhsValue.compareToIgnoreCase(rhsValue);
                    }
                };
                break;
        }
        return comparator;
    }

    /**
     * Unwraps the weighted wrappers in sorted order; the result is a new list sized to match.
     */
    private List<AbstractElement> getElements(List<AbstractElementWeighted> abstractElementWeightedList) {
        List<AbstractElement> elements = new ArrayList<>(abstractElementWeightedList.size());
        ListIterator<AbstractElementWeighted> it = abstractElementWeightedList.listIterator();
        while (it.hasNext()) {
            AbstractElementWeighted abstractElementWeighted = it.next();
            elements.add(abstractElementWeighted.getElement());
        }
        return elements;
    }

    private List<AbstractElement> getElementsReverse(List<AbstractElementWeighted> abstractElementWeightedList) {
        List<AbstractElement> elements = new ArrayList<>(abstractElementWeightedList.size());
        // The iterator starts past the last element and walks backward, so reversed output also
        // reverses the order of tied elements.
        ListIterator<AbstractElementWeighted> it = abstractElementWeightedList.listIterator(abstractElementWeightedList.size());
        while (it.hasPrevious()) {
            AbstractElementWeighted abstractElementWeighted = it.previous();
            elements.add(abstractElementWeighted.getElement());
        }
        return elements;
    }
}
