package com.melnelor.api.flow.remote;

import com.melnelor.api.flow.dto.FlowRevisionDTO;
import com.melnelor.api.flow.dto.activiti.ModelDTO;
import com.melnelor.api.flow.dto.activiti.ModelProcessDTO;
import com.melnelor.common.util.data.Result;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Map;

import org.springframework.util.MultiValueMap;
import org.springframework.web.multipart.MultipartFile;

/**
 * The platform's Activiti workflow-model service: models, their deployment as process definitions
 * and the process instances on those.
 */
public interface ActivitiRemoteService {
    ObjectNode getEditorJson(String modelId);

    List<ModelDTO> list();

    List<ModelProcessDTO> listModelProcessTree();

    /**
     * Stores the modeler's form fields (name, description, json_xml, svg_xml) as the model.
     */
    void saveModel(String modelId, MultiValueMap<String, String> values);

    void deleteModel(String modelId);

    Result deploy(String modelId);

    List<Map<String, Object>> listProcessDefinition();

    /**
     * The file name that the model's BPMN XML is downloaded under.
     */
    String getMoldeInfo(String modelId);

    void importModleXml(String modelId, String modelName, MultipartFile file);

    List<Map<String, Object>> listProcessDefinitionHasInstanceByKey(String processDefinitionKey);

    void migrateProcessInstance(String modelId, String targetProcessDefinitionId, List<String> processInstanceIds,
                                List<String> sourceProcessDefinitionIds);

    String getModelHtmlDiagram(String modelId);

    /**
     * The elements of the model's process, as JSON.
     */
    String listFlowElements(String modelId);

    /**
     * The revision with its model, made when the revision has none.
     */
    FlowRevisionDTO getFlowRevision(String flowRevisionId);
}
