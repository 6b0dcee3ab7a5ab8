/*
 * Models enter the map through newModel, which reuses an existing entry for the id and only
 * refreshes its name and update time. saveModel, the two import methods and getFlowRevision then
 * fill in the model's content. The first process element of a model's BPMN, parsed from bpmn's
 * output by process, gives the definition key used by deploy and getModelMapById, and the elements
 * that listFlowElements and listAllActivity report. deploy appends a definition record whose
 * version is one more than the number of records already held for that key, and the last record
 * appended for a model counts as its latest. Process instances only gain a definition through
 * migrateProcessInstance, which rewrites the instance map. Access to the definition list runs
 * under the service's lock.
 */
package com.melnelor.stubs;

import com.melnelor.api.flow.dto.FlowRevisionDTO;
import com.melnelor.api.flow.dto.WfActivityDTO;
import com.melnelor.api.flow.dto.activiti.ModelDTO;
import com.melnelor.api.flow.dto.activiti.ModelProcessDTO;
import com.melnelor.api.flow.remote.ActivitiRemoteService;
import com.melnelor.api.flow.remote.FlowResolveRemoteService;
import com.melnelor.common.util.ParseUtil;
import com.melnelor.common.util.StringUtil;
import com.melnelor.common.util.XmlUtil;
import com.melnelor.common.util.data.Result;
import com.melnelor.flow.Flow;
import com.melnelor.flow.FlowRevision;
import com.melnelor.flow.services.FlowService;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.dom4j.Document;
import org.dom4j.Element;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.util.MultiValueMap;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.util.HtmlUtils;

/**
 * Stand-in for the platform's Activiti workflow-model service, which is not part of this project:
 * a plain in-memory engine holding models (name, description, editor JSON, SVG, BPMN XML), the
 * process definitions deployed from them and which process instances sit on which definition.
 * A model's BPMN XML is the one imported into it, else one made from its editor JSON.
 */
@Service
public class ActivitiServiceStub implements ActivitiRemoteService, FlowResolveRemoteService {
    private static final String BPMN_NS = "http://www.omg.org/spec/BPMN/20100524/MODEL";

    /** BPMN element names of the editor's stencils; other stencil ids start lower case. */
    private static final Map<String, String> ELEMENTS = Map.of("StartNoneEvent", "startEvent",
            "EndNoneEvent", "endEvent");

    private final ObjectMapper mapper = new ObjectMapper();

    private final Map<String, Model> models = new ConcurrentHashMap<>();

    private final List<Map<String, Object>> definitions = new ArrayList<>();

    /** Process definition id of each process instance. */
    private final Map<String, String> instances = new ConcurrentHashMap<>();

    // Lazy, as the flow service in turn uses this one.
    @Autowired
    @Lazy
    private FlowService flowService;

    private static class Model {
        private String id;
        private String name;
        private String description;
        private String editorJson;
        private String svg;
        private String xml;
        private Date createTime;
        private Date lastUpdateTime;
    }

    private Model model(String modelId) {
        Model model = models.get(modelId);
        if (model == null) {
            throw new IllegalArgumentException("model not found: " + modelId);
        }
        return model;
    }

    private Model newModel(String modelId, String name) {
        Model model = models.computeIfAbsent(modelId, id -> {
            Model created = new Model();
            created.id = id;
            created.createTime = new Date();
            return created;
        });
        model.name = name;
        model.lastUpdateTime = new Date();
        return model;
    }

    private JsonNode editorJson(Model model) {
        try {
            return model.editorJson == null ? mapper.createObjectNode() : mapper.readTree(model.editorJson);
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }

    private String bpmn(Model model) {
        if (model.xml != null) {
            return model.xml;
        }
        JsonNode json = editorJson(model);
        Document document = XmlUtil.createDocument();
        Element process = document.addElement("definitions", BPMN_NS).addElement("process", BPMN_NS)
                .addAttribute("id", json.path("properties").path("process_id").asText("process_" + model.id))
                .addAttribute("name", model.name);
        for (JsonNode shape : json.path("childShapes")) {
            String stencil = shape.path("stencil").path("id").asText();
            process.addElement(ELEMENTS.getOrDefault(stencil, StringUtil.uncapitalize(stencil)), BPMN_NS)
                    .addAttribute("id", shape.path("resourceId").asText())
                    .addAttribute("name", shape.path("properties").path("name").asText(null));
        }
        return document.asXML();
    }

    private Element process(Model model) {
        return XmlUtil.parseText(bpmn(model)).getRootElement().elements().stream()
                .filter(element -> element.getName().equals("process")).findFirst()
                .orElseThrow(() -> new IllegalStateException("model has no process: " + model.id));
    }

    private List<WfActivityDTO> activities(Model model) {
        List<WfActivityDTO> activities = new ArrayList<>();
        for (Element element : process(model).elements()) {
            if (element.attributeValue("id") != null) {
                WfActivityDTO activity = new WfActivityDTO();
                activity.setId(element.attributeValue("id"));
                activity.setName(element.attributeValue("name"));
                activity.setType(element.getName());
                activities.add(activity);
            }
        }
        return activities;
    }

    private synchronized List<Map<String, Object>> definitionsOf(String modelId) {
        return definitions.stream().filter(definition -> Objects.equals(definition.get("modelId"), modelId))
                .collect(Collectors.toList());
    }

    /** The model's most recently deployed process definition, or null. */
    private Map<String, Object> latestDefinitionOf(String modelId) {
        List<Map<String, Object>> modelDefinitions = definitionsOf(modelId);
        return modelDefinitions.isEmpty() ? null : modelDefinitions.get(modelDefinitions.size() - 1);
    }

    @Override
    public ObjectNode getEditorJson(String modelId) {
        Model model = model(modelId);
        ObjectNode node = mapper.createObjectNode();
        node.put("modelId", model.id);
        node.put("name", model.name);
        node.put("description", model.description);
        node.set("model", editorJson(model));
        return node;
    }

    @Override
    public List<ModelDTO> list() {
        List<ModelDTO> result = new ArrayList<>();
        for (Model model : models.values()) {
            ModelDTO dto = new ModelDTO();
            dto.setId(model.id);
            dto.setName(model.name);
            dto.setDescription(model.description);
            dto.setCreateTime(model.createTime);
            dto.setLastUpdateTime(model.lastUpdateTime);
            result.add(dto);
        }
        return result;
    }

    @Override
    public List<ModelProcessDTO> listModelProcessTree() {
        List<ModelProcessDTO> result = new ArrayList<>();
        for (Model model : models.values()) {
            List<ModelProcessDTO> children = new ArrayList<>();
            for (Map<String, Object> definition : definitionsOf(model.id)) {
                children.add(node((String) definition.get("id"), (String) definition.get("name"), "process", null));
            }
            result.add(node(model.id, model.name, "model", children));
        }
        return result;
    }

    private static ModelProcessDTO node(String id, String name, String type, List<ModelProcessDTO> children) {
        ModelProcessDTO node = new ModelProcessDTO();
        node.setId(id);
        node.setName(name);
        node.setType(type);
        node.setChildren(children);
        return node;
    }

    @Override
    public void saveModel(String modelId, MultiValueMap<String, String> values) {
        Model model = newModel(modelId, values.getFirst("name"));
        model.description = values.getFirst("description");
        model.editorJson = values.getFirst("json_xml");
        model.svg = values.getFirst("svg_xml");
        // The editor's JSON is now the model's content.
        model.xml = null;
    }

    @Override
    public void deleteModel(String modelId) {
        models.remove(modelId);
    }

    @Override
    public synchronized Result deploy(String modelId) {
        Model model = models.get(modelId);
        if (model == null) {
            return Result.failure("模型不存在: " + modelId);
        }
        String key = process(model).attributeValue("id");
        int version = (int) definitions.stream().filter(definition -> key.equals(definition.get("key"))).count() + 1;
        String deploymentId = UUID.randomUUID().toString();
        Map<String, Object> definition = new LinkedHashMap<>();
        definition.put("id", key + ":" + version + ":" + deploymentId);
        definition.put("key", key);
        definition.put("name", model.name);
        definition.put("version", version);
        definition.put("deploymentId", deploymentId);
        definition.put("modelId", modelId);
        definitions.add(definition);
        return Result.success();
    }

    @Override
    public synchronized List<Map<String, Object>> listProcessDefinition() {
        return new ArrayList<>(definitions);
    }

    @Override
    public String getMoldeInfo(String modelId) {
        return model(modelId).name + ".bpmn20.xml";
    }

    @Override
    public void importModleXml(String modelId, String modelName, MultipartFile file) {
        try {
            String xml = new String(file.getBytes(), StandardCharsets.UTF_8);
            XmlUtil.parseText(xml);
            newModel(modelId, modelName).xml = xml;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public synchronized List<Map<String, Object>> listProcessDefinitionHasInstanceByKey(String processDefinitionKey) {
        return definitions.stream().filter(definition -> processDefinitionKey.equals(definition.get("key"))
                && instances.containsValue(definition.get("id"))).collect(Collectors.toList());
    }

    /**
     * Puts the named instances, and those on the source definitions, on the target definition (by
     * default the model's latest one).
     */
    @Override
    public synchronized void migrateProcessInstance(String modelId, String targetProcessDefinitionId,
                                                    List<String> processInstanceIds,
                                                    List<String> sourceProcessDefinitionIds) {
        Map<String, Object> latest = latestDefinitionOf(modelId);
        String targetId = targetProcessDefinitionId != null ? targetProcessDefinitionId
                : latest == null ? null : (String) latest.get("id");
        if (definitions.stream().noneMatch(definition -> definition.get("id").equals(targetId))) {
            throw new IllegalArgumentException("process definition not found: " + targetId);
        }
        if (sourceProcessDefinitionIds != null) {
            instances.replaceAll((id, definitionId) -> sourceProcessDefinitionIds.contains(definitionId) ? targetId : definitionId);
        }
        if (processInstanceIds != null) {
            processInstanceIds.forEach(id -> instances.put(id, targetId));
        }
    }

    @Override
    public String getModelHtmlDiagram(String modelId) {
        Model model = model(modelId);
        if (StringUtil.isEmpty(model.svg)) {
            throw new IllegalStateException("model has no diagram: " + modelId);
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + HtmlUtils.htmlEscape(model.name)
                + "</title></head><body>" + model.svg + "</body></html>";
    }

    @Override
    public String listFlowElements(String modelId) {
        try {
            return mapper.writeValueAsString(activities(model(modelId)));
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public FlowRevisionDTO getFlowRevision(String flowRevisionId) {
        FlowRevision flowRevision = flowService.getFlowRevisionById(flowRevisionId);
        if (flowRevision == null) {
            throw new IllegalArgumentException("flow revision not found: " + flowRevisionId);
        }
        if (StringUtil.isEmpty(flowRevision.getModelId())) {
            Flow flow = flowService.getFlowById(flowRevision.getFlowId());
            Model model = newModel(UUID.randomUUID().toString(), flow == null ? flowRevision.getName() : flow.getName());
            ObjectNode json = mapper.createObjectNode();
            json.put("resourceId", "canvas");
            json.putObject("properties").put("name", model.name);
            json.putArray("childShapes");
            model.editorJson = json.toString();
            flowRevision.setModelId(model.id);
            flowRevision = flowService.saveFlowRevision(flowRevision);
        }
        FlowRevisionDTO result = ParseUtil.parseValue(FlowRevisionDTO.class, flowRevision);
        Model model = models.get(result.getModelId());
        result.setModelJson(model == null ? null : editorJson(model).toString());
        return result;
    }

    @Override
    public Map<String, Object> getModelMapById(String type, String modelId) {
        Map<String, Object> result = new HashMap<>();
        Model model = models.get(modelId);
        if (model != null) {
            result.put("modelId", model.id);
            result.put("name", model.name);
            result.put("processDefinitionKey", process(model).attributeValue("id"));
            Map<String, Object> latest = latestDefinitionOf(modelId);
            if (latest != null) {
                result.put("processDefinitionId", latest.get("id"));
                result.put("deploymentId", latest.get("deploymentId"));
            }
        }
        return result;
    }

    @Override
    public String importModelXml(String type, String modelName, String wfProcessId, String modelXml) {
        XmlUtil.parseText(modelXml);
        Model model = newModel(UUID.randomUUID().toString(), modelName);
        model.xml = modelXml;
        return model.id;
    }

    @Override
    public String exoprtModleXml(String type, String modelId) {
        return bpmn(model(modelId));
    }

    @Override
    public List<WfActivityDTO> listAllActivity(String type, String flowRevisionId) {
        FlowRevision flowRevision = flowService.getFlowRevisionById(flowRevisionId);
        return StringUtil.isEmpty(flowRevision.getModelId()) ? new ArrayList<>() : activities(model(flowRevision.getModelId()));
    }
}
