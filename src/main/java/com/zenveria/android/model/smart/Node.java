/*
 * Any query tree node, evaluated by result() into a weighted element set.
 */
package com.zenveria.android.model.smart;

import com.zenveria.android.utils.Set;

public interface Node
{
    Set<AbstractElementWeighted> result();
}
