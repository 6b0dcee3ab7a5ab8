package com.melnelor.stubs;

import com.melnelor.api.business.remote.BusinessRemoteService;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Service;

/**
 * Stand-in for the platform's business service, which is not part of this project: the links
 * between business items and flows, kept in memory by flow id.
 */
@Service
public class BusinessServiceStub implements BusinessRemoteService {
    private final Map<String, Set<String>> businessIdsByFlowId = new ConcurrentHashMap<>();

    @Override
    public void removeBusinessFlowByFlowIds(String... flowIds) {
        for (String flowId : flowIds) {
            businessIdsByFlowId.remove(flowId);
        }
    }
}
