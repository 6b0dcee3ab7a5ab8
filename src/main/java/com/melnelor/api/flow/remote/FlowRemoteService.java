/*
 * Declares the flow service's HTTP operations with Spring mapping annotations, so callers of this
 * interface and the controller that implements it share one set of paths and parameter names.
 */
package com.melnelor.api.flow.remote;

import com.melnelor.api.flow.dto.FlowDTO;
import com.melnelor.api.flow.dto.FlowRevisionDTO;
import com.melnelor.api.flow.dto.WfActivityDTO;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import javax.xml.stream.XMLStreamException;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * The flow service as other services call it; the implementing controller's path comes before
 * each method's.
 */
public interface FlowRemoteService {
    @GetMapping("createWfProcessId")
    String createWfProcessId(@RequestParam("flowRevisionId") String flowRevisionId, @RequestParam("flowId") String flowId);

    @PostMapping("setRiskBusinessEnable")
    FlowDTO setRiskBusinessEnable(@RequestParam("flowId") String flowId, @RequestParam("enable") Integer enable);

    /**
     * The path keeps the spelling exoprtModleXml; a caller must use it exactly, or the request
     * finds no handler.
     */
    @GetMapping("exoprtModleXml")
    String exoprtModleXml(@RequestParam("modelId") String modelId) throws IOException;

    /**
     * Takes the name as a query parameter and the revision as the request body, so a call must
     * send both.
     */
    @PostMapping("importModelXml")
    String importModelXml(@RequestParam("name") String name, @RequestBody FlowRevisionDTO flowRevision)
            throws UnsupportedEncodingException, XMLStreamException;

    @GetMapping("listAllActivityByFlowRevisionId")
    List<WfActivityDTO> listAllActivityByFlowRevisionId(@RequestParam("flowRevisionId") String flowRevisionId);

    /**
     * The whole XML export arrives as one raw body string rather than as bound fields.
     */
    @PostMapping("saveFlowsXML")
    List<FlowDTO> saveFlowsXML(@RequestBody String xml);
}
