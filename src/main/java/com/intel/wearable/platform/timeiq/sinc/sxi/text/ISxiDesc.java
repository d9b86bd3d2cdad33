/*
 * Contract for a mutable list of description lines that can also be mapped.
 */
package com.intel.wearable.platform.timeiq.sinc.sxi.text;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

public interface ISxiDesc extends IMappable
{
    void clear();

    void addLine(String s);

    void appendLine(String s);
}
