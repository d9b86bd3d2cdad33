/*
 * SdkStarter.start() registers itself here, resolving the registrar through the class factory.
 */
package com.intel.wearable.tlc.features.widget.data;

/**
 * Where the listener of the widget's main button is set.
 */
public interface WidgetMainActionRegistrar {

    void setMainActionListener(WidgetMainActionListener widgetMainActionListener);
}
