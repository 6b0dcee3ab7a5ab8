/*
 * Declares a REST controller under the "flowType" path. It injects FlowResolveRemoteService but
 * defines no endpoint methods, so it handles no requests.
 */
package com.melnelor.flow.controller;

import com.melnelor.api.flow.remote.FlowResolveRemoteService;

import io.swagger.v3.oas.annotations.tags.Tag;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "引擎-流程类型")
@RestController
@RequestMapping("flowType")
public class FlowTypeController {
    @Autowired
    FlowResolveRemoteService flowResolveRemoteService;

}
