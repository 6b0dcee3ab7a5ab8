/*
 * Declares the operations on flows and their revisions: lookup, save, search, listing and removal
 * by ids, cloning, and import and export as files, streams or XML. Several operations come in
 * pairs that take either varargs or a Collection of ids. For listing, the Collection forms return
 * DTOs while the varargs forms return Flow or FlowRevision.
 */
package com.melnelor.flow.services;

import com.melnelor.api.flow.dto.FlowDTO;
import com.melnelor.api.flow.dto.FlowRevisionDTO;
import com.melnelor.api.flow.dto.WfActivityDTO;
import com.melnelor.common.db.criteria.QueryFilter;
import com.melnelor.common.db.criteria.QueryResult;
import com.melnelor.flow.Flow;
import com.melnelor.flow.FlowRevision;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamException;

import org.dom4j.Element;

public interface FlowService {
    /**
     * Interface fields are implicitly public static final, so this string is one constant shared
     * by every implementation and caller.
     */
    String Lock_Prefix = "Flow_lock_";

    /**
     * Despite taking a flow id, this returns a single FlowRevision, whereas
     * listFlowRevisionByFlowIds returns a list.
     */
    FlowRevision listFlowRevisionByFlowId(String flowId);

    Flow getFlowById(String id);

    Flow getFlowByName(String name);

    Flow saveFlow(Flow flow);

    List<Flow> listFlowByIds(String... ids);

    List<FlowDTO> listFlowByIds(Collection<String> ids);

    List<String> getGroupPaths();

    void removeFlowByIds(String... ids);

    void removeFlowByIds(Collection<String> ids);

    QueryResult<FlowDTO> searchFlow( QueryFilter filter );

    FlowRevision getFlowRevisionById(String id);

    FlowRevision saveFlowRevision(FlowRevision flowRevision);

    List<FlowRevision> listFlowRevisionByIds(String... ids);

    List<FlowRevisionDTO> listFlowRevisionByIds(Collection<String> ids);

    List<FlowRevision> listFlowRevisionByFlowIds(String... ids);

    List<FlowRevision> listFlowRevisionByFlowIds(Collection<String> ids);

    void removeFlowRevisionByIds(String... ids);

    void removeFlowRevisionByIds(Collection<String> ids);

    /**
     * These take flow ids, while removeFlowRevisionByIds takes the revisions' own ids; passing one
     * kind to the other's method matches different rows.
     */
    void removeFlowRevisionByFlowIds(String... ids);

    void removeFlowRevisionByFlowIds(Collection<String> flowIds);

    Flow cloneFlow(Flow flow);

    FlowRevision cloneFlowRevision(FlowRevision flowRevision);

    String createWfProcessId(String flowId, String flowRevisionId);

    FlowDTO getFlowProcessInfoById(String flowId);

    FlowDTO getFlowProcessInfoById(String flowId, String modelId);

    File exportFlow(String... ids);

    /**
     * Unlike exportFlow, this declares IOException as a checked exception, so callers must handle
     * it.
     */
    String exoprtModleXml(String modelId) throws IOException;

    Element writeToRoot(Element root, Collection<String> flowIds, Map<String, List<String>> idsMap);

    List<FlowDTO> importFlow(InputStream inputStream);

    List<FlowDTO> importFlow(InputStream inputStream, String fileName);

    String importModelXml(String modelName, FlowRevisionDTO flowRevision) throws XMLStreamException, UnsupportedEncodingException;

    List<FlowDTO> saveBatch( Element root );

    FlowDTO getFlowNumberInfo(FlowDTO flowDTO);

    List<WfActivityDTO> listAllActivityByFlowRevisionId(String flowRevisionId);

    FlowRevision importFlowDefinition( String flowDefinitionAppId, String flowDefinitionId, String flowDefinitionVersionId, String flowDefinitionContent, String flowRevisionId);

    /**
     * A DTO-in, DTO-out overload of saveFlowRevision that sits beside the form taking the
     * FlowRevision type.
     */
    FlowRevisionDTO saveFlowRevision( FlowRevisionDTO flowRevisionDTO );

    FlowDTO setRiskBusinessEnable( String flowId, Integer enable );

    FlowDTO getFlowByFlowRevisionId(String revId);

    List<FlowDTO> saveFlowsXML(String xml);
}
