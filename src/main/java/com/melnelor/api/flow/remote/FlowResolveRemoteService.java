package com.melnelor.api.flow.remote;

import com.melnelor.api.flow.dto.WfActivityDTO;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamException;

/**
 * The platform's workflow-model service, for models of the given flow type.
 */
public interface FlowResolveRemoteService {
    /**
     * The model with its process definition key, latest process definition id and deployment id;
     * empty when there is no such model.
     */
    Map<String, Object> getModelMapById(String type, String modelId);

    /**
     * Makes a new model of that name from the BPMN XML and gives its id.
     */
    String importModelXml(String type, String modelName, String wfProcessId, String modelXml)
            throws XMLStreamException, UnsupportedEncodingException;

    /**
     * The model's BPMN XML.
     */
    String exoprtModleXml(String type, String modelId) throws IOException;

    List<WfActivityDTO> listAllActivity(String type, String flowRevisionId);
}
