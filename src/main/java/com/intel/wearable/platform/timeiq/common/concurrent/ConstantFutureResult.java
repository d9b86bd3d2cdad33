package com.intel.wearable.platform.timeiq.common.concurrent;

import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.dblayer.sync.NonBlockFuture;

/**
 * An already-done Future of a result known at once (e.g. a failed validation); see NonBlockFuture.
 */
public class ConstantFutureResult<T> extends NonBlockFuture<T> {

    public ConstantFutureResult(T value) {
        super(value);
    }

    /**
     * A future of a Result with the given code.
     */
    @SuppressWarnings("unchecked")
    public ConstantFutureResult(ResultCode resultCode) {
        super((T) new Result(resultCode));
    }
}
