package com.intel.wearable.platform.timeiq.core.bootstrap;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;

/**
 * Implementations replace registrations in the given ClassFactory, so later resolves through that
 * factory return the replacements.
 */
public interface IClassFactoryOverride {

	/**
	 * overrides implementations registered in the class factory
	 *
	 * @param classFactory
	 */
	void doOverrideClassFactory(ClassFactory classFactory);

}
