package com.intel.wearable.platform.timeiq.common.utils.retry;

//#########################################################
// Enum repesenting Backoff Algorithm Type
//#########################################################
public enum BackoffAlgorithmType {TruncatedExponentialBackoff}
