package com.lorrorio.gminy.data.responses;

import com.lorrorio.gminy.data.models.Counter;
import com.lorrorio.gminy.data.models.Module;

/**
 * The unit's modules with their counters, in step by index.
 */
public class ResponseModules extends ResponseBase {
    public Module[] modules;
    public Counter[] counters;
    public long ts;
}
