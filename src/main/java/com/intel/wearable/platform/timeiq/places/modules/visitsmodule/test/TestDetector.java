/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitsmodule.test;

class TestDetector {}
