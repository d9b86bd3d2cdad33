package com.intel.wearable.platform.timeiq.resolver.dataobjects;

/**
 *  the allowed types of content held in AdditionalContentData's additionJsonData
 */
public enum  AllowedContent {

    /**
     * indoor services related content
     */
    INDOOR_SERVICES,
}
