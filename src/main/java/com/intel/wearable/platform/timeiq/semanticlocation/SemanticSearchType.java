/*
 * Kinds of semantic search, stored in SemanticSearchBreakDown by constant name.
 */
package com.intel.wearable.platform.timeiq.semanticlocation;

public enum SemanticSearchType {
    PRODUCT,
    CATEGORY_SYNONYM
}
