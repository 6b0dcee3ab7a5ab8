package com.melnelor.api.business.remote;

/**
 * The platform's business service: links between business items and flows.
 */
public interface BusinessRemoteService {
    void removeBusinessFlowByFlowIds(String... flowIds);
}
