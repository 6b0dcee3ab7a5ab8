/*
 * Spring service that stores flows and their numbered revisions through JPA, deletes them together
 * with their business links, clones them, and moves them in and out of XML. Export writes three
 * things under one root: the flows, their revisions with model XML fetched from the flow resolve
 * service, and the number rules the flows reference. Import reads that layout back through
 * saveBatch. saveBatch matches incoming flows and revisions to stored ones by id, remaps number
 * rules by name and counter code, and checks each flow's active revision. It then saves the flows
 * before the revisions. Saving a flow that has no active revision creates version 1 for it.
 */
package com.melnelor.flow.services.impl;

import com.melnelor.api.business.remote.BusinessRemoteService;
import com.melnelor.api.constant.FlowTypeEnum;
import com.melnelor.api.flow.dto.FlowDTO;
import com.melnelor.api.flow.dto.FlowRevisionDTO;
import com.melnelor.api.flow.dto.WfActivityDTO;
import com.melnelor.api.flow.helper.FlowHelper;
import com.melnelor.api.flow.remote.FlowResolveRemoteService;
import com.melnelor.api.number.NumberAttribute;
import com.melnelor.api.number.dto.CounterRuleDTO;
import com.melnelor.api.number.dto.NumberRuleDTO;
import com.melnelor.api.number.dto.NumberRuleGroupDTO;
import com.melnelor.api.number.remote.CounterRuleRemoteService;
import com.melnelor.api.number.remote.NumberRuleRemoteService;
import com.melnelor.common.db.criteria.JpaQuery;
import com.melnelor.common.db.criteria.QueryFilter;
import com.melnelor.common.db.criteria.QueryResult;
import com.melnelor.common.util.DateUtil;
import com.melnelor.common.util.IoUtil;
import com.melnelor.common.util.LogUtil;
import com.melnelor.common.util.ParseUtil;
import com.melnelor.common.util.PathUtil;
import com.melnelor.common.util.StringUtil;
import com.melnelor.common.util.XmlUtil;
import com.melnelor.flow.Flow;
import com.melnelor.flow.FlowDocument;
import com.melnelor.flow.FlowRevision;
import com.melnelor.flow.entities.FlowEntity;
import com.melnelor.flow.entities.FlowRevisionEntity;
import com.melnelor.flow.entities.QFlowEntity;
import com.melnelor.flow.entities.QFlowRevisionEntity;
import com.melnelor.flow.services.FlowDocumentService;
import com.melnelor.flow.services.FlowService;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.xml.stream.XMLStreamException;

import org.dom4j.Document;
import org.dom4j.Element;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * the flow services
 */
@Service("flowService")
@Transactional
public class FlowServiceImpl implements FlowService {

    /**
     * Query root for flow entities, shared by the flow selects and deletes below.
     */
    private static final QFlowEntity QFlow = QFlowEntity.flowEntity;

    /**
     * Query root for revision entities, also joined against flows in getFlowByFlowRevisionId.
     */
    private static final QFlowRevisionEntity QFlowRevision = QFlowRevisionEntity.flowRevisionEntity;

    @Autowired
    private EntityManager em;

    @Autowired
    private NumberRuleRemoteService numberRuleRemoteService;

    /**
     * Optional injection: the field stays null when the context holds no ObjectMapper bean.
     */
    @Autowired(required = false)
    protected ObjectMapper objectMapper;

    @Autowired
    private FlowResolveRemoteService flowResolveRemoteService;

    @Autowired
    private CounterRuleRemoteService counterRuleRemoteService;

    @Autowired
    private FlowDocumentService flowDocumentService;

    @Autowired
    private BusinessRemoteService businessRemoteService;

    /**
     * Runs no query. It builds a new revision for the flow with version 1, both timestamps set to
     * now and a name formatted from the current time, then returns the merged, stored entity.
     * Repeated calls store more revisions, each with version 1.
     */
    @Override
    public FlowRevision listFlowRevisionByFlowId(String flowId) {
        FlowRevisionEntity newFlowRevision = new FlowRevisionEntity();
        newFlowRevision.setCreateTime(DateUtil.getSysTime());
        newFlowRevision.setModifyTime(DateUtil.getSysTime());
        newFlowRevision.setFlowId(flowId);
        newFlowRevision.setName(DateUtil.formatDateTime(DateUtil.getSysTime()));
        newFlowRevision.setVersion(1);
        return em.merge(newFlowRevision);
    }

    @Override
    public Flow getFlowById(String flowId) {
        // em.find returns null when no flow has this id.
        return em.find(FlowEntity.class, flowId);
    }

    @Override
    public Flow getFlowByName(String flowName) {
        // Names are not constrained here, so with several matches the first row returned wins.
        return JpaQuery.select(em, QFlow)
                .from(QFlow)
                .where(QFlow.name.eq(flowName))
                .first();
    }

    /**
     * Fills defaults, merges the flow, and gives it an active revision when it has none. Returns
     * the merged instance, not the argument.
     */
    @Override
    public Flow saveFlow(Flow flow) {

        // An empty id becomes null so merge treats the flow as new.
        if (flow.getId() != null && flow.getId().length() == 0) {
            flow.setId(null);
        }

        // The first save sets both timestamps to the same instant; later saves only move
        // modifyTime.
        if (flow.getCreateTime() == null) {
            flow.setCreateTime(DateUtil.getSysTime());
            flow.setModifyTime(flow.getCreateTime());
        } else {
            flow.setModifyTime(DateUtil.getSysTime());
        }

        // The merged copy is used from here on, because the new revision below takes its flow id
        // from it.
        flow = em.merge(flow);

        // A flow without an active revision gets a version 1 revision named from the current time,
        // which becomes active. A flow that already names one keeps it unchecked.
        if (flow.getActiveRevisionId() == null || flow.getActiveRevisionId().length() == 0) {

            FlowRevision flowRevision = new FlowRevisionEntity();
            flowRevision.setVersion(1);
            flowRevision.setName(DateUtil.formatDateTime(DateUtil.getSysTime()));
            flowRevision.setFlowId(flow.getId());
            flowRevision = saveFlowRevision(flowRevision);

            flow.setActiveRevisionId(flowRevision.getId());
        }

        // The second merge stores the active revision id set above.
        return em.merge(flow);
    }

    /**
     * The varargs form returns entity-typed results; the Collection overload below returns DTOs
     * and is the one used by export and import.
     */
    @Override
    public List<Flow> listFlowByIds(String... flowIds) {
        return JpaQuery.select(em, QFlow)
                .from(QFlow)
                .where(QFlow.id.in(flowIds))
                .toList(Flow.class);
    }

    @Override
    public List<FlowDTO> listFlowByIds(Collection<String> flowIds) {
        return JpaQuery.select(em, QFlow)
                .from(QFlow)
                .where(QFlow.id.in(flowIds))
                .toList(FlowDTO.class);
    }

    /**
     * list all group path
     */
    @Override
    public List<String> getGroupPaths() {

        // Distinct group paths, skipping null and empty values.
        return JpaQuery
                .select(em, QFlow.groupPath)
                .from(QFlow)
                .where(QFlow.groupPath.isNotNull()
                        .and(QFlow.groupPath.isNotEmpty()))
                .distinct()
                .toList();
    }

    /**
     * remove flows by flow ids
     */
    @Override
    public void removeFlowByIds(String... flowIds) {
        // Null or empty input returns without touching the database or the business service.
        if (flowIds != null && flowIds.length > 0) {

            //1.先移除版本
            removeFlowRevisionByFlowIds(flowIds);

            //2.在移除流程
            JpaQuery.delete(em, QFlow)
                    .where(QFlow.id.in(flowIds))
                    .execute();

            //3、删除流程与承办事项关联关系
            businessRemoteService.removeBusinessFlowByFlowIds(flowIds);
        }
    }

    /**
     * remove flows by flow ids
     */
    @Override
    public void removeFlowByIds(Collection<String> flowIds) {
        // Same rules as the varargs form; the ids are copied into an array for the remote call.
        if (flowIds != null && flowIds.size() > 0) {

            //1.先移除版本
            removeFlowRevisionByFlowIds(flowIds);

            //2.在移除流程
            JpaQuery.delete(em, QFlow)
                    .where(QFlow.id.in(flowIds))
                    .execute();

            //3、删除流程对应的承办事项关联关系
            businessRemoteService.removeBusinessFlowByFlowIds(flowIds.toArray(new String[]{}));
        }
    }

    /**
     * The filter is applied to name, nick, desc and groupPath, newest createTime first, and paged
     * by the same filter.
     */
    @Override
    public QueryResult<FlowDTO> searchFlow(QueryFilter filter) {

        return JpaQuery.select(em, QFlow)
                .from(QFlow)
                .where(filter, QFlow.name, QFlow.nick, QFlow.desc, QFlow.groupPath)
                .orderBy(QFlow.createTime.desc())
                .page(filter)
                .toQueryResult(FlowDTO.class);
    }

    @Override
    public FlowRevision getFlowRevisionById(String flowRevisionId) {
        return em.find(FlowRevisionEntity.class, flowRevisionId);
    }

    /**
     * Like saveFlow, the first save sets both timestamps and later saves only move modifyTime. A
     * missing name is filled from the current time.
     */
    @Override
    @Transactional
    public FlowRevision saveFlowRevision(FlowRevision flowRevision) {

        if (flowRevision.getCreateTime() == null) {
            flowRevision.setCreateTime(DateUtil.getSysTime());
            flowRevision.setModifyTime(flowRevision.getCreateTime());
        } else {
            flowRevision.setModifyTime(DateUtil.getSysTime());
        }

        if (flowRevision.getName() == null) {
            flowRevision.setName(DateUtil.formatDateTime(DateUtil.getSysTime()));
        }

        // A version is assigned only when the revision is new (empty id) and carries none.
        // Example: the flow holds versions 1, 2 and 5, so the new one gets 6; with no rows max()
        // yields null and the version is 1. A version already set, as in cloneFlow's copies, is
        // kept.
        if (StringUtil.isEmpty(flowRevision.getId())) {

            if (flowRevision.getVersion() == null) {

                Integer maxNum = JpaQuery.select(em, QFlowRevision.version.max())
                        .from(QFlowRevision)
                        .where(QFlowRevision.flowId.eq(flowRevision.getFlowId()))
                        .first();

                if (maxNum == null) {
                    flowRevision.setVersion(1);
                } else {
                    flowRevision.setVersion(maxNum + 1);
                }
            }
        }

        return em.merge(flowRevision);
    }

    /**
     * list flow revisions by ids
     */
    @Override
    public List<FlowRevision> listFlowRevisionByIds(String... flowRevisionIds) {
        // Returns entity-typed results; the Collection overload returns DTOs and is used when
        // importing.
        return JpaQuery.select(em, QFlowRevision)
                .from(QFlowRevision)
                .where(QFlowRevision.id.in(flowRevisionIds))
                .toList(FlowRevision.class);
    }

    /**
     * list flow revisions by ids
     */
    @Override
    public List<FlowRevisionDTO> listFlowRevisionByIds(Collection<String> flowRevisionIds) {
        return JpaQuery.select(em, QFlowRevision)
                .from(QFlowRevision)
                .where(QFlowRevision.id.in(flowRevisionIds))
                .toList(FlowRevisionDTO.class);
    }

    /**
     * list flow revisions by flow ids
     */
    @Override
    public List<FlowRevision> listFlowRevisionByFlowIds(String... flowIds) {
        // Ordered by name, while the Collection overload orders by version.
        return JpaQuery.select(em, QFlowRevision)
                .from(QFlowRevision)
                .where(QFlowRevision.flowId.in(flowIds))
                .orderBy(QFlowRevision.name.asc())
                .toList(FlowRevision.class);
    }

    /**
     * list flow revisions by flow ids
     */
    @Override
    public List<FlowRevision> listFlowRevisionByFlowIds(Collection<String> flowIds) {
        // Ordered by version ascending; writeToRoot uses this overload, so exported revisions
        // follow version order.
        return JpaQuery.select(em, QFlowRevision)
                .from(QFlowRevision)
                .where(QFlowRevision.flowId.in(flowIds))
                .orderBy(QFlowRevision.version.asc())
                .toList(FlowRevision.class);
    }

    /**
     * Deletes only revision rows; a flow whose activeRevisionId names a deleted revision is not
     * changed here. Null or empty input does nothing.
     */
    @Override
    public void removeFlowRevisionByIds(String... flowRevisionIds) {

        if (flowRevisionIds != null && flowRevisionIds.length > 0) {
            JpaQuery.delete(em, QFlowRevision)
                    .where(QFlowRevision.id.in(flowRevisionIds))
                    .execute();
        }
    }

    /**
     * remove flow versions by ids
     */
    @Override
    public void removeFlowRevisionByIds(Collection<String> flowRevisionIds) {

        if (flowRevisionIds != null && flowRevisionIds.size() > 0) {
            JpaQuery.delete(em, QFlowRevision)
                    .where(QFlowRevision.id.in(flowRevisionIds))
                    .execute();
        }
    }

    /**
     * remove flow revisions by flow ids
     */
    @Override
    public void removeFlowRevisionByFlowIds(String... flowIds) {
        // Deletes every revision of the given flows; removeFlowByIds calls this before deleting
        // the flows.
        if (flowIds != null && flowIds.length > 0) {
            JpaQuery.delete(em, QFlowRevision)
                    .where(QFlowRevision.flowId.in(flowIds))
                    .execute();
        }
    }

    /**
     * remove flow revisions by flow ids
     */
    @Override
    public void removeFlowRevisionByFlowIds(Collection<String> flowIds) {
        if (flowIds != null && flowIds.size() > 0) {
            JpaQuery.delete(em, QFlowRevision)
                    .where(QFlowRevision.flowId.in(flowIds))
                    .execute();
        }
    }

    /**
     * Copies the desc, document id, version and process id of each source revision, but not its
     * model id or name. The copy's name therefore defaults to the current time in
     * saveFlowRevision, and its version is kept as given.
     */
    @Override
    public Flow cloneFlow(Flow flow) {

        // The passed-in flow is changed: its id is cleared and its name gets the "-副本" suffix. The
        // revisions are copied first, so the flow is saved pointing at the copy of its active
        // revision (DC_FLOW refuses a second flow on the source's) and saveFlow makes no extra
        // revision; the copies are then given the clone's id.
        List<FlowRevision> flowRevisions = listFlowRevisionByFlowIds(flow.getId());

        flow.setId(null);
        flow.setName(flow.getName() + "-副本");

        List<FlowRevision> newFlowRevisions = new ArrayList<>();
        for (FlowRevision flowRevision : flowRevisions) {
            FlowRevisionEntity newFlowRevision = new FlowRevisionEntity();
            newFlowRevision.setDesc(flowRevision.getDesc());
            newFlowRevision.setFlowDocumentId(flowRevision.getFlowDocumentId());
            newFlowRevision.setVersion(flowRevision.getVersion());
            newFlowRevision.setWfProcessId(flowRevision.getWfProcessId());

            FlowRevision iFlowRevision = saveFlowRevision(newFlowRevision);
            newFlowRevisions.add(iFlowRevision);
            // If no copied revision matches, activeRevisionId keeps the source's value, and
            // saveFlow then creates no revision.
            if (flowRevision.getId().equals(flow.getActiveRevisionId())) {
                flow.setActiveRevisionId(iFlowRevision.getId());
            }

        }

        Flow iFlow = saveFlow(flow);
        // No further save is needed: each element is the managed instance returned by em.merge, so
        // the new flow id is written when the transaction flushes.
        for (FlowRevision newFlowRevision : newFlowRevisions) {
            newFlowRevision.setFlowId(iFlow.getId());
        }

        return iFlow;
    }

    /**
     * Copies a revision within the same flow. It keeps createTime, desc, document and process id,
     * takes a name from the current time, and leaves the model id unset. The version is always the
     * flow's highest plus one. Example: copying version 2 of a flow whose highest version is 4
     * gives version 5.
     */
    @Override
    public FlowRevision cloneFlowRevision(FlowRevision flowRevision) {

        FlowRevisionEntity newFlowRevision = new FlowRevisionEntity();
        newFlowRevision.setCreateTime(flowRevision.getCreateTime());
        newFlowRevision.setModifyTime(DateUtil.getSysTime());
        newFlowRevision.setDesc(flowRevision.getDesc());
        newFlowRevision.setFlowDocumentId(flowRevision.getFlowDocumentId());
        newFlowRevision.setFlowId(flowRevision.getFlowId());
        newFlowRevision.setName(DateUtil.formatDateTime(DateUtil.getSysTime()));
        newFlowRevision.setWfProcessId(flowRevision.getWfProcessId());

        Integer maxNum = JpaQuery.select(em, QFlowRevision.version.max())
                .from(QFlowRevision)
                .where(QFlowRevision.flowId.eq(flowRevision.getFlowId()))
                .first();

        if (maxNum == null) {
            newFlowRevision.setVersion(1);
        } else {
            newFlowRevision.setVersion(maxNum + 1);
        }

        return em.merge(newFlowRevision);
    }

    /**
     * Builds "D", the last 8 characters of the flow id padded on the left with '0', "I", the same
     * for the revision id, "S", a 14-digit yyyyMMddHHmmss timestamp and "T". Example: ids "42" and
     * "7" give "D00000042I00000007S" plus 14 digits plus "T", 34 characters in all. A null id
     * turns into "null" through the concatenation and pads to "0000null".
     */
    @Override
    public String createWfProcessId(String flowId, String flowRevisionId) {

        StringBuilder sb = new StringBuilder();

        sb.append("D");
        sb.append(StringUtil.right(StringUtil.leftPad(flowId + "", 8, '0'), 8));
        sb.append("I");
        sb.append(StringUtil.right(StringUtil.leftPad(flowRevisionId + "", 8, '0'), 8));
        sb.append("S");
        sb.append(DateUtil.format(Calendar.getInstance().getTime(), "yyyyMMddHHmmss"));
        sb.append("T");

        return sb.toString();
    }

    /**
     * processAppId comes from the active revision's model id. The call throws when the flow is
     * missing (BeanUtils rejects a null source) or when its active revision is missing.
     */
    @Override
    public FlowDTO getFlowProcessInfoById(String flowId) {

        Flow flow = getFlowById(flowId);
        FlowDTO flowDTO = new FlowDTO();

        BeanUtils.copyProperties(flow, flowDTO);

        FlowRevision flowRevision = getFlowRevisionById(flow.getActiveRevisionId());

        flowDTO.setProcessAppId(flowRevision.getModelId());

        return flowDTO;
    }

    @Override
    public FlowDTO getFlowProcessInfoById(String flowId, String modelId) {

        Flow flow = getFlowById(flowId);
        FlowDTO flowDTO = new FlowDTO();

        BeanUtils.copyProperties(flow, flowDTO);

        return null;
    }

    /**
     * Builds the XML root, writes it to "流程.xml" and packages it as a bml file. idsMap is passed
     * as null, so no business-flow ids are read.
     */
    @Override
    public File exportFlow(String... flowIds) {

        Document document = XmlUtil.createDocument();
        Element root = document.addElement("root");
        root = writeToRoot(root, Arrays.asList(flowIds), null);
        File file = XmlUtil.xml2File(document, "流程.xml");
        String fileName = "流程.bml";
        // With exactly one id the package takes that flow's name, read back from the generated
        // XML. getName throws if that XML holds no flow element.
        if (flowIds.length == 1) {
            fileName = getName(root);
        }
        return XmlUtil.getBmlFile(file, fileName);
    }

    @Override
    public String exoprtModleXml(String modelId) throws IOException {
        return flowResolveRemoteService.exoprtModleXml(FlowTypeEnum.ACTIVITI.toString(), modelId);
    }

    /**
     * Reads the name text of the first flow element under "flows".
     */
    private String getName(Element root) {

        List<Element> flowElements = root.element("flows").elements("flow");
        return flowElements.get(0).elementText("name");
    }

    /**
     * Appends the flows, then a "flow-revisions" element holding every revision of those flows,
     * then a "flow-rules" element with the number rules the flows reference. Returns the root as
     * changed by FlowHelper.
     */
    @Override
    public Element writeToRoot(Element root, Collection<String> flowIds, Map<String, List<String>> idsMap) {

        List<FlowDTO> flows = listFlowByIds(flowIds);

        root = FlowHelper.flows2Elements(root, flows);

        List<FlowRevision> flowRevisions = listFlowRevisionByFlowIds(flowIds);

        List<String> flowRevisionIds = new ArrayList<>();

        for (FlowRevision flowRevision : flowRevisions) {
            flowRevisionIds.add(flowRevision.getId());
        }

        List<String> businessFlowIds = new ArrayList<>();

        if (!CollectionUtils.isEmpty(idsMap) && idsMap.containsKey("business-flow")) {
            businessFlowIds = idsMap.get("business-flow");
        }

        Element flowRevisionsElement = root.addElement("flow-revisions");
        // A failure while exporting one revision's model is logged, and that revision is still
        // written, without its model data, as are all later revisions.
        for (FlowRevision flowRevision : flowRevisions) {
            try {
                // The model XML is put on the revision as modelData so it is serialized with it;
                // saveFlowRevisionBatch imports it again on the way in.
                if (!StringUtil.isEmpty(flowRevision.getModelId())) {
                    flowRevision.setModelData(exoprtModleXml(flowRevision.getModelId()));
                }
            } catch (Exception ex) {
                LogUtil.error(ex.getMessage());
            }
            XmlUtil.object2Element(flowRevisionsElement, flowRevision, "flow-revision");
        }

        Element flowRulesElement = root.addElement("flow-rules");

        // The set removes duplicates when several flows share a rule or a flow uses one rule for
        // both case and project numbers.
        Set<String> numberRuleIds = new HashSet<>();

        for (FlowDTO flow : flows) {
            String caseNumId = flow.getCaseNumId();
            String projectNumId = flow.getProjectNumId();
            if (StringUtil.isNotEmpty(caseNumId)) {
                numberRuleIds.add(caseNumId);
            }

            if (StringUtil.isNotEmpty(projectNumId)) {
                numberRuleIds.add(projectNumId);
            }
        }

        // With no referenced rules the remote service is not called and "flow-rules" stays empty.
        if (numberRuleIds.size() > 0) {

            List<NumberRuleDTO> numberRules = numberRuleRemoteService.listNumberRuleByIds(numberRuleIds.toArray(new String[0]));

            for (NumberRuleDTO numberRule : numberRules) {
                XmlUtil.object2Element(flowRulesElement, numberRule, "flow-rule");
            }

        }

        return root;
    }

    @Override
    public List<FlowDTO> importFlow(InputStream inputStream) {

        // The document's root is handed straight to saveBatch.
        Document document = XmlUtil.readDocument(inputStream);
        Element root = document.getRootElement();
        return saveBatch(root);
    }

    /**
     * Unpacks the bml file and imports each top-level non-directory entry with an ".xml"
     * extension, concatenating the results. The unpacked directory is deleted in the finally block
     * even when an import throws. FileNotFoundException is rethrown unchecked.
     */
    @Override
    public List<FlowDTO> importFlow(InputStream inputStream, String fileName) {
        List<FlowDTO> flows = new ArrayList<>();
        File bmlFile = XmlUtil.getBmlFile(inputStream, fileName);
        File unFile = XmlUtil.getUnZipFile(bmlFile);
        File[] files = unFile.listFiles();
        try {
            for (File file : files) {
                String ext = PathUtil.getFileExt(file.getName());
                if (!file.isDirectory() && ext.equals(".xml")) {
                    InputStream xmlInputStream = new FileInputStream(file);
                    flows.addAll(importFlow(xmlInputStream));
                }
            }
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        } finally {
            IoUtil.deleteQuietly(unFile);
        }
        return flows;
    }

    @Override
    public String importModelXml(String modelName, FlowRevisionDTO flowRevision) throws XMLStreamException, UnsupportedEncodingException {
        // Sends the ACTIVITI type, the model name, the revision's wfProcessId and its modelData;
        // the returned string becomes the revision's modelId.
        return flowResolveRemoteService.importModelXml(FlowTypeEnum.ACTIVITI.toString(), modelName, flowRevision.getWfProcessId(), flowRevision.getModelData());
    }

    /**
     * Order matters. Number rules are remapped first, then flows and revisions are matched to
     * stored rows, then checked, and only then are flows and revisions saved.
     */
    @Override
    public List<FlowDTO> saveBatch(Element root) {

        List<FlowDTO> flows = getFlows(root);

        List<NumberRuleDTO> numberList = FlowHelper.element2NumberRules(root);

        // Collectors.toMap throws IllegalStateException if two exported rules share an id.
        Map<String, NumberRuleDTO> numberMap = numberList.stream().collect(Collectors.toMap(NumberRuleDTO::getId, Function.identity()));

        for (FlowDTO flow : flows) {

            String caseNumId = flow.getCaseNumId();
            String projectNumId = flow.getProjectNumId();
            // A case or project id that is null or not among the exported rules is cleared. One
            // that is found is replaced by the id of the matching local rule.
            if (numberMap.containsKey(caseNumId)) {

                flow.setCaseNumId(checkNumberRule(numberMap, caseNumId).getId());
            } else {
                flow.setCaseNumId(null);
            }

            if (numberMap.containsKey(projectNumId)) {
                flow.setProjectNumId(checkNumberRule(numberMap, projectNumId).getId());
            } else {
                flow.setProjectNumId(null);
            }
        }

        List<FlowRevisionDTO> flowRevisions = getFlowRevision(root);

        // checkFlow runs before any flow or revision is written, so a mismatched active revision
        // stops the import at that point. Number rules created above stay created.
        checkFlow(flows, flowRevisions);

        flows = saveFlowBatch(flows);

        // Revisions are saved only when at least one flow was saved, and every revision's model is
        // imported under the first flow's name.
        if (flows.size() > 0) {
            saveFlowRevisionBatch(flowRevisions, flows.get(0).getName());
        }

        return flows;
    }

    /**
     * Resolves an exported rule to a local one by name, using the rule as it appears in the
     * export. Example for an exported rule "R" with rule string "X": a local "R" with "X" is
     * reused; a local "R" with a different string leads to a new "R_<uuid>" in that rule's group;
     * no local "R" leads to a new "R" in the first rule group. sourceNumber is the object held in
     * numberMap, so a later call for the same id sees the name and group set here.
     */
    private NumberRuleDTO checkNumberRule(Map<String, NumberRuleDTO> numberMap, String numberId) {

        NumberRuleDTO sourceNumber = numberMap.get(numberId);
        NumberRuleDTO nowNumber = numberRuleRemoteService.getNumberRuleByName(sourceNumber.getName());
        NumberRuleDTO result = null;
        boolean needCreate = false;

        if (nowNumber == null) {

            NumberRuleGroupDTO firstNumberGroupDTO = numberRuleRemoteService.getFirstNumberGroup();
            sourceNumber.setRuleGroupId(firstNumberGroupDTO.getId());
            needCreate = true;

        } else if (StringUtil.equals(nowNumber.getRule(), sourceNumber.getRule())) {
            result = nowNumber;
        } else {
            sourceNumber.setName(nowNumber.getName() + "_" + UUID.randomUUID());
            sourceNumber.setRuleGroupId(nowNumber.getRuleGroupId());
            needCreate = true;
        }

        if (needCreate) {

            // Before a rule is created, each "Counter" attribute of its rule string must have a
            // counter rule for its code. Missing ones are created with initial value 0 and step 1,
            // named by the code, or code_<uuid> when that name is taken.
            List<NumberAttribute> attrList = numberRuleRemoteService.getAttributesByRuleStr(sourceNumber.getRule());
            for (NumberAttribute attr : attrList) {
                String type = attr.getType();
                if (StringUtil.equals(type, "Counter")) {
                    String code = counterRuleRemoteService.getCodeByAttributes(attr);
                    CounterRuleDTO counterRuleByCode = counterRuleRemoteService.getCounterRuleByCode(code);
                    if (counterRuleByCode == null) {
                        CounterRuleDTO counterRuleDTO = new CounterRuleDTO();
                        counterRuleDTO.setCode(code);
                        CounterRuleDTO ruleByName = counterRuleRemoteService.getCounterRuleByName(code);
                        if (ruleByName != null) {
                            counterRuleDTO.setName(code + "_" + UUID.randomUUID());
                        } else {
                            counterRuleDTO.setName(code);
                        }

                        counterRuleDTO.setNick(code);
                        counterRuleDTO.setInitialValue(0);
                        counterRuleDTO.setStepLength(1);
                        counterRuleRemoteService.saveCounterRule(counterRuleDTO);
                    }
                }
            }

            sourceNumber = numberRuleRemoteService.saveNumberRule(sourceNumber);
            return sourceNumber;
        }

        // result is set only when an existing rule was reused; the create path returns above.
        return result;
    }

    /**
     * Fills the display names of the case and project number rules. An empty id leaves the name
     * untouched, and an id with no stored rule gives "".
     */
    @Override
    public FlowDTO getFlowNumberInfo(FlowDTO flowDTO) {

        if (StringUtil.isNotEmpty(flowDTO.getCaseNumId())) {
            NumberRuleDTO numberRuleDTO = numberRuleRemoteService.getNumberRuleById(flowDTO.getCaseNumId());
            flowDTO.setCaseNumName((numberRuleDTO != null ? numberRuleDTO.getName() : ""));
        }

        if (StringUtil.isNotEmpty(flowDTO.getProjectNumId())) {
            NumberRuleDTO numberRuleDTO = numberRuleRemoteService.getNumberRuleById(flowDTO.getProjectNumId());
            flowDTO.setProjectNumName((numberRuleDTO != null ? numberRuleDTO.getName() : ""));
        }

        return flowDTO;
    }

    /**
     * Throws when the revision or its flow is missing. The flow's type selects how the resolve
     * service lists the activities.
     */
    @Override
    public List<WfActivityDTO> listAllActivityByFlowRevisionId(String flowRevisionId) {
        FlowRevision flowRevision = getFlowRevisionById(flowRevisionId);

        if (flowRevision == null) {
            throw new RuntimeException("the flowRevision not found! [flowRevisionId:" + flowRevisionId + "]");
        }

        Flow flow = this.getFlowById(flowRevision.getFlowId());
        if (flow == null) {
            throw new RuntimeException("the flow not found! [flowId:" + flowRevision.getFlowId() + "]");
        }

        return flowResolveRemoteService.listAllActivity(flow.getType(), flowRevisionId);
    }

    /**
     * Stores the definition through flowDocumentService, links the revision to the new document
     * and merges it. Throws when the revision is missing.
     */
    @Override
    public FlowRevision importFlowDefinition(String flowDefinitionAppId, String flowDefinitionId, String flowDefinitionVersionId, String flowDefinitionContent, String flowRevisionId) {
        FlowRevision flowRevision = getFlowRevisionById(flowRevisionId);

        if (flowRevision == null) {
            throw new RuntimeException("the flowRevision not found! [flowRevisionId:" + flowRevisionId + "]");
        }

        //添加flowDocument数据
        FlowDocument flowDocument = flowDocumentService.saveFlowDocument(flowDefinitionAppId, flowDefinitionId, flowDefinitionVersionId, flowDefinitionContent);
        flowRevision.setFlowDocumentId(flowDocument.getId());
        em.merge(flowRevision);

        return flowRevision;
    }

    /**
     * Flows whose id matches a stored flow are combined with it by FlowHelper, and flows with
     * unknown ids are appended as new. Only flows with a non-empty id are keyed.
     */
    private List<FlowDTO> getFlows(Element root) {
        List<FlowDTO> flows = FlowHelper.element2Flows(root);
        Map<String, FlowDTO> flowMap = new HashMap<>();
        for (FlowDTO flow : flows) {
            if (!StringUtil.isEmpty(flow.getId())) {
                flowMap.put(flow.getId(), flow);
            }
        }
        List<FlowDTO> oldFlows = listFlowByIds(flowMap.keySet());
        List<FlowDTO> result = FlowHelper.combineFlows(flowMap, oldFlows);

        result.addAll(getNewFlows(oldFlows, flowMap));
        return result;
    }

    /**
     * Keeps the ids from the file that no stored flow has. They follow HashMap key order, so their
     * order is not the file's.
     */
    private List<FlowDTO> getNewFlows(List<FlowDTO> oldFlows, Map<String, FlowDTO> flowMap) {
        List<FlowDTO> result = new ArrayList<>();
        List<String> oldIds = new ArrayList<>();
        for (FlowDTO flow : oldFlows) {
            oldIds.add(flow.getId());
        }

        List<String> ids = new ArrayList<>(flowMap.keySet());
        ids.removeAll(oldIds);
        for (String id : ids) {
            result.add(flowMap.get(id));
        }
        return result;
    }

    /**
     * Same matching as getFlows, applied to revisions: stored ones are combined by FlowHelper and
     * unknown ids are appended.
     */
    private List<FlowRevisionDTO> getFlowRevision(Element root) {
        List<FlowRevisionDTO> flowRevisions = FlowHelper.element2FlowRevisions(root);

        Map<String, FlowRevisionDTO> flowRevisionMap = new HashMap<>();
        for (FlowRevisionDTO flowRevision : flowRevisions) {
            if (!StringUtil.isEmpty(flowRevision.getId())) {
                flowRevisionMap.put(flowRevision.getId(), flowRevision);
            }
        }
        List<FlowRevisionDTO> oldFlowRevisions = listFlowRevisionByIds(flowRevisionMap.keySet());
        List<FlowRevisionDTO> result = FlowHelper.combineFlowRevisions(flowRevisionMap, oldFlowRevisions);

        result.addAll(getNewFlowRevisions(oldFlowRevisions, flowRevisionMap));

        return result;
    }

    private List<FlowRevisionDTO> getNewFlowRevisions(List<FlowRevisionDTO> oldFlowRevisions, Map<String, FlowRevisionDTO> flowRevisionMap) {

        List<FlowRevisionDTO> result = new ArrayList<>();
        List<String> oldIds = new ArrayList<>();
        for (FlowRevisionDTO flowRevision : oldFlowRevisions) {
            oldIds.add(flowRevision.getId());
        }

        // Ids not found among stored revisions, in HashMap key order.
        List<String> ids = new ArrayList<>(flowRevisionMap.keySet());
        ids.removeAll(oldIds);
        for (String id : ids) {
            result.add(flowRevisionMap.get(id));
        }
        return result;
    }

    /**
     * For each flow with an active revision id, the revision is looked up first in the import,
     * then in the database. If found, its flowId must equal the flow's id, or a RuntimeException
     * aborts. If found in neither, the id is cleared.
     */
    private void checkFlow(List<FlowDTO> flows, List<FlowRevisionDTO> flowRevisions) {

        Map<String, FlowDTO> flowMap = new HashMap<>();

        Map<String, FlowRevisionDTO> flowRevisionMap = new HashMap<>();

        for (FlowRevisionDTO flowRevision : flowRevisions) {
            flowRevisionMap.put(flowRevision.getId(), flowRevision);
        }
        for (FlowDTO flow : flows) {
            flowMap.put(flow.getId(), flow);

            String activeRevissionId = flow.getActiveRevisionId();
            if (!StringUtil.isEmpty(activeRevissionId)) {

                FlowRevisionDTO flowRevision = flowRevisionMap.get(activeRevissionId);

                if (flowRevision != null) {
                    if (!flow.getId().equals(flowRevision.getFlowId())) {
                        throw new RuntimeException("流程：" + flow.getName() + " 的激活版本的流程Id与此流程Id不对应！");
                    }
                } else {
                    // Clearing the id makes saveFlow create a fresh version 1 revision for that
                    // flow.
                    flowRevision = ParseUtil.parseValue(FlowRevisionDTO.class, getFlowRevisionById(activeRevissionId));

                    if (flowRevision == null) {
                        flow.setActiveRevisionId(null);
                    } else {
                        if (!flow.getId().equals(flowRevision.getFlowId())) {
                            throw new RuntimeException("流程：" + flow.getName() + " 的激活版本的流程Id与此流程Id不对应！");
                        }
                    }
                }
            }
        }
    }

    /**
     * Saves in input order; each result is the DTO converted from the merged entity.
     */
    private List<FlowDTO> saveFlowBatch(List<FlowDTO> flows) {

        List<FlowDTO> result = new ArrayList<>();
        for (FlowDTO flow : flows) {
            result.add(saveFlow(flow));
        }
        return result;
    }

    private FlowDTO saveFlow(FlowDTO flow) {
        // The argument is a FlowEntity, so this resolves to saveFlow(Flow) and its defaults,
        // including the default revision.
        return ParseUtil.parseValue(FlowDTO.class, saveFlow(ParseUtil.parseValue(FlowEntity.class, flow)));
    }

    private List<FlowRevisionDTO> saveFlowRevisionBatch(List<FlowRevisionDTO> flowRevisions, String flowName) {
        List<FlowRevisionDTO> result = new ArrayList<>();
        for (FlowRevisionDTO flowRevision : flowRevisions) {
            // The model is imported first, so the revision is stored with its new id. If the model
            // import fails, the error is logged and the revision keeps the model id it came with.
            if (!StringUtil.isEmpty(flowRevision.getModelData())) {
                try {
                    String modelId = importModelXml(flowName, flowRevision);
                    flowRevision.setModelId(modelId);
                } catch (Exception ex) {
                    LogUtil.error(ex);
                }
            }
            // Resolves to the FlowRevisionDTO overload, so the version rule of
            // saveFlowRevision(FlowRevision) applies to new revisions.
            result.add(saveFlowRevision(flowRevision));
        }
        return result;
    }


    @Override
    public FlowRevisionDTO saveFlowRevision(FlowRevisionDTO flowRevision) {
        // Converts to an entity, saves it with the defaults above and converts the merged result
        // back.
        return ParseUtil.parseValue(FlowRevisionDTO.class, saveFlowRevision(ParseUtil.parseValue(FlowRevisionEntity.class, flowRevision)));
    }

    @Override
    public FlowDTO setRiskBusinessEnable(String flowId, Integer enable) {
        // A flow id with no row leaves flowEntity null, and the next line throws.
        FlowEntity flowEntity = em.find(FlowEntity.class, flowId);
        flowEntity.setRiskBusinessEnable(enable);
        flowEntity.setRiskEnableLastTime(new Date());

        em.merge(flowEntity);
        return ParseUtil.parseValue(FlowDTO.class, flowEntity);
    }

    /**
     * Finds the flow owning a revision through a join on flowId.
     */
    @Override
    public FlowDTO getFlowByFlowRevisionId(String flowRevisionId) {
        return JpaQuery.select(em, QFlow)
                .from(QFlow)
                .join(QFlowRevision).on(QFlowRevision.flowId.eq(QFlow.id))
                .where(QFlowRevision.id.eq(flowRevisionId))
                .first(FlowDTO.class);
    }

    @Override
    public List<FlowDTO> saveFlowsXML(String asXML) {

        // Parses the XML text and imports it through the same saveBatch path as file imports.
        Document document = XmlUtil.parseText(asXML);
        return saveBatch(document.getRootElement());
    }

}
