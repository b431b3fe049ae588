/*
 * Holds the result of the module list fetch; nothing here checks that modules and counters have
 * the same length, so code that pairs them by index must guard against a mismatch.
 */
package com.lorrorio.gminy.data.responses;

import com.lorrorio.gminy.data.models.Counter;
import com.lorrorio.gminy.data.models.Module;

/**
 * The unit's modules and their counters: counters are read in step with modules (counters[i] with
 * modules[i]) and matched to modules by id for the unread badge.
 */
public class ResponseModules extends ResponseBase {
    public Module[] modules;
    public Counter[] counters;
    public long ts;
}
