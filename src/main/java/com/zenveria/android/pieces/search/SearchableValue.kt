/*
 * Exposes the strings a value can be matched against when searching.
 */
package com.zenveria.android.pieces.search

interface SearchableValue {
    val searchValues : List<String>
}
