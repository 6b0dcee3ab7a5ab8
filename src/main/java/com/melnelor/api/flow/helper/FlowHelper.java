package com.melnelor.api.flow.helper;

import com.melnelor.api.flow.dto.FlowDTO;
import com.melnelor.api.flow.dto.FlowRevisionDTO;
import com.melnelor.api.number.dto.NumberRuleDTO;
import com.melnelor.common.util.XmlUtil;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;
import org.springframework.beans.BeanUtils;

/**
 * Reads and writes the elements of a flow export: root/flows/flow, root/flow-revisions/flow-revision
 * and root/flow-rules/flow-rule, each with one child element per property (as XmlUtil.object2Element
 * writes them), and merges imported flows and revisions into stored ones.
 */
public class FlowHelper {
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private FlowHelper() {
    }

    public static List<FlowDTO> element2Flows(Element root) {
        return elements2Objects(root, "flows", "flow", FlowDTO.class);
    }

    public static List<FlowRevisionDTO> element2FlowRevisions(Element root) {
        return elements2Objects(root, "flow-revisions", "flow-revision", FlowRevisionDTO.class);
    }

    public static List<NumberRuleDTO> element2NumberRules(Element root) {
        return elements2Objects(root, "flow-rules", "flow-rule", NumberRuleDTO.class);
    }

    public static Element flows2Elements(Element root, List<FlowDTO> flows) {
        Element flowsElement = root.addElement("flows");
        for (FlowDTO flow : flows) {
            XmlUtil.object2Element(flowsElement, flow, "flow");
        }
        return root;
    }

    /**
     * The stored flows, each taking the values of the imported flow with its id.
     */
    public static List<FlowDTO> combineFlows(Map<String, FlowDTO> flowMap, List<FlowDTO> oldFlows) {
        for (FlowDTO oldFlow : oldFlows) {
            BeanUtils.copyProperties(flowMap.get(oldFlow.getId()), oldFlow);
        }
        return new ArrayList<>(oldFlows);
    }

    /**
     * The stored revisions, each taking the values of the imported revision with its id.
     */
    public static List<FlowRevisionDTO> combineFlowRevisions(Map<String, FlowRevisionDTO> flowRevisionMap,
                                                             List<FlowRevisionDTO> oldFlowRevisions) {
        for (FlowRevisionDTO oldFlowRevision : oldFlowRevisions) {
            BeanUtils.copyProperties(flowRevisionMap.get(oldFlowRevision.getId()), oldFlowRevision);
        }
        return new ArrayList<>(oldFlowRevisions);
    }

    private static <T> List<T> elements2Objects(Element root, String listName, String name, Class<T> clazz) {
        List<T> result = new ArrayList<>();
        Element list = root.element(listName);
        if (list != null) {
            for (Element element : list.elements(name)) {
                Map<String, String> properties = new HashMap<>();
                for (Element property : element.elements()) {
                    properties.put(property.getName(), property.getText());
                }
                result.add(MAPPER.convertValue(properties, clazz));
            }
        }
        return result;
    }
}
