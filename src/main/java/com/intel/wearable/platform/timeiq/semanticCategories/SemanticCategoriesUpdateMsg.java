package com.intel.wearable.platform.timeiq.semanticCategories;

/**
 * message payload indicating that semantic categories were updated.
 */
public class SemanticCategoriesUpdateMsg {
}
