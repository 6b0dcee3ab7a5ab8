/*
 * REST endpoints under the "flow" path for flows, their revisions and flow documents, covering
 * save, lookup, delete, clone, file import/export and per-revision locking. Most endpoints turn
 * the request DTO into an entity with ParseUtil.parseValue, hand it to FlowService and map the
 * result back through the private toDTO/toDTOs helpers. Single Flow results also go through
 * flowService.getFlowNumberInfo, but list results do not. The class also implements
 * FlowRemoteService, so its unmapped overrides are reachable only through that interface. Locking
 * pairs flowLock with flowUnLock on a key built the same way from a revision id.
 */
package com.melnelor.flow.controller;

import com.melnelor.api.constant.FlowTypeEnum;
import com.melnelor.api.flow.dto.FlowDTO;
import com.melnelor.api.flow.dto.FlowDocumentDTO;
import com.melnelor.api.flow.dto.FlowRevisionDTO;
import com.melnelor.api.flow.dto.WfActivityDTO;
import com.melnelor.api.flow.remote.ActivitiRemoteService;
import com.melnelor.api.flow.remote.FlowRemoteService;
import com.melnelor.api.flow.remote.FlowResolveRemoteService;
import com.melnelor.common.db.criteria.QueryFilter;
import com.melnelor.common.db.criteria.QueryResult;
import com.melnelor.common.db.redis.RedissonUtil;
import com.melnelor.common.util.IoUtil;
import com.melnelor.common.util.LogUtil;
import com.melnelor.common.util.ParseUtil;
import com.melnelor.common.util.StringUtil;
import com.melnelor.common.util.data.Result;
import com.melnelor.flow.Flow;
import com.melnelor.flow.FlowDocument;
import com.melnelor.flow.FlowRevision;
import com.melnelor.flow.entities.FlowEntity;
import com.melnelor.flow.entities.FlowRevisionEntity;
import com.melnelor.flow.services.FlowDocumentService;
import com.melnelor.flow.services.FlowService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.stream.XMLStreamException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@Tag(name = "组件-流程")
@RestController
@RequestMapping("flow")
public class FlowController implements FlowRemoteService {
    @Autowired
    private FlowService flowService;
    /**
     * Used only by the two flow-document lookups near the end of the class.
     */
    @Autowired
    private FlowDocumentService flowDocumentService;
    /**
     * Used only by getFlowRevision, which forwards the call unchanged.
     */
    @Autowired
    private ActivitiRemoteService activitiRemoteService;
    /**
     * Used only by getFlowSummary, to read BPMN model details for Activiti-type flows.
     */
    @Autowired
    private FlowResolveRemoteService flowResolveRemoteService;

    @GetMapping("createFlowRevisionByFlowId")
    @Operation(summary = "新建流程版本")
    public FlowRevisionDTO createFlowRevisionByFlowId(
            @Parameter(name = "flowId", description = "流程Id", required = true) @RequestParam("flowId") String flowId) {
        // The revision comes from flowService.listFlowRevisionByFlowId and is only mapped here,
        // through the FlowRevision overload of toDTO. Whatever creation the name implies happens
        // inside that service call.
        return toDTO(flowService.listFlowRevisionByFlowId(flowId));
    }

    @PostMapping("saveFlow")
    @Operation(summary = "保存流程")
    public FlowDTO saveFlow(
            @Parameter(description = "流程实体", required = true) @RequestBody FlowDTO flowDTO) {
        // The incoming DTO is copied into a FlowEntity before saving. The saved Flow then goes
        // through toDTO, so the response carries the number info added by getFlowNumberInfo.
        Flow flow = flowService.saveFlow(ParseUtil.parseValue(FlowEntity.class, flowDTO));
        return toDTO(flow);
    }

    @PostMapping("saveFlowRevision")
    @Operation(summary = "保存流程版本")
    public FlowRevisionDTO saveFlowRevision(
            @Parameter(description = "流程版本实体", required = true) @RequestBody FlowRevisionDTO flowRevisionDTO) {
        FlowRevision flowRevision = flowService.saveFlowRevision(ParseUtil.parseValue(FlowRevisionEntity.class, flowRevisionDTO));
        // Same plain mapping as toDTO(FlowRevision). Revisions get no number-info enrichment; that
        // step exists only for Flow.
        return ParseUtil.parseValue(FlowRevisionDTO.class, flowRevision);
    }

    @GetMapping("getGroupPaths")
    @Operation(summary = "获取所有分组")
    public List<String> getGroupPaths() {
        return flowService.getGroupPaths();
    }

    @GetMapping("getFlowById")
    @Operation(summary = "获取流程")
    public FlowDTO getFlowById(
            @Parameter(name = "flowId", description = "流程Id", required = true) @RequestParam(value = "flowId", required = true) String flowId) {
        // A single lookup goes through toDTO, so unlike listFlowByIds the result is enriched by
        // getFlowNumberInfo.
        Flow flow = flowService.getFlowById(flowId);
        return toDTO(flow);
    }

    @GetMapping("getFlowByName")
    @Operation(summary = "获取流程")
    public FlowDTO getFlowByName(
            @Parameter(name = "flowName", description = "流程名称", required = true) @RequestParam(value = "flowName", required = true) String flowName) {
        Flow flow = flowService.getFlowByName(flowName);
        return toDTO(flow);
    }

    /**
     * Maps the Flow field by field, then returns whatever getFlowNumberInfo returns for that DTO,
     * not the DTO built on the line above.
     */
    private FlowDTO toDTO(Flow flow) {
        FlowDTO flowDTO = ParseUtil.parseValue(FlowDTO.class, flow);
        return flowService.getFlowNumberInfo(flowDTO);
    }

    @PostMapping("removeFlowByIds")
    @Operation(summary = "根据流程Id删除流程")
    public Result removeFlowByIds(
            @Parameter(description = "流程Id数组", required = true) @RequestParam(value = "flowIds", required = true) String[] flowIds) {
        // Success is reported whenever the service returns normally. Any failure surfaces only as
        // an exception from the service.
        flowService.removeFlowByIds(flowIds);
        return Result.success();
    }

    @PostMapping("removeFlowRevisionByIds")
    @Operation(summary = "根据流程版本Id删除流程版本")
    public Result removeFlowRevisionByIds(
            @Parameter(description = "流程版本Id数组", required = true) @RequestParam(value = "flowRevisionIds", required = true) String[] flowRevisionIds) {
        flowService.removeFlowRevisionByIds(flowRevisionIds);
        return Result.success();
    }

    @PostMapping("listFlowByIds")
    @Operation(summary = "获取流程列表")
    public List<FlowDTO> listFlowByIds(
            @Parameter(description = "流程Id数组", required = true) @RequestParam(value = "flowIds", required = true) String[] flowIds) {
        return toDTOs(flowService.listFlowByIds(flowIds));
    }

    /**
     * Plain list mapping with no getFlowNumberInfo call, so list endpoints return DTOs without the
     * extra number info.
     */
    private List<FlowDTO> toDTOs(List<Flow> flows) {
        return ParseUtil.parseList(FlowDTO.class, flows);
    }

    @PostMapping("listFlowRevisionByIds")
    @Operation(summary = "获取流程版本列表")
    public List<FlowRevisionDTO> listFlowRevisionByIds(
            @Parameter(description = "流程版本Id数组", required = true) @RequestParam(value = "flowRevisionIds", required = true) String[] flowRevisionIds) {
        return toFlowRevisionDTOs(flowService.listFlowRevisionByIds(flowRevisionIds));
    }

    private List<FlowRevisionDTO> toFlowRevisionDTOs(List<FlowRevision> flowRevisions) {
        return ParseUtil.parseList(FlowRevisionDTO.class, flowRevisions);
    }

    @PostMapping("listFlowRevisionByFlowIds")
    @Operation(summary = "根据流程Id获取流程版本列表")
    public List<FlowRevisionDTO> listFlowRevisionByFlowIds(
            @Parameter(description = "流程Id数组", required = true) @RequestParam(value = "flowIds", required = true) String[] flowIds) {
        return toFlowRevisionDTOs(flowService.listFlowRevisionByFlowIds(flowIds));
    }

    @PostMapping("searchFlow")
    @Operation(summary = "查询流程信息")
    public QueryResult<FlowDTO> searchFlow(
            @Parameter(description = "筛选条件") @RequestBody QueryFilter filter) {
        // The service already returns FlowDTO pages, so no mapping happens here.
        return flowService.searchFlow(filter);
    }

    @GetMapping("getFlowRevisionById")
    @Operation(summary = "获取流程版本")
    public FlowRevisionDTO getFlowRevisionById(
            @Parameter(name = "flowRevisionId", description = "流程版本Id", required = true) @RequestParam(value = "flowRevisionId", required = true) String flowRevisionId) {
        return toDTO(flowService.getFlowRevisionById(flowRevisionId));
    }

    private FlowRevisionDTO toDTO(FlowRevision flowRevision) {
        return ParseUtil.parseValue(FlowRevisionDTO.class, flowRevision);
    }

    @PostMapping("cloneFlow")
    @Operation(summary = "复制流程")
    public FlowDTO cloneFlow(
            @Parameter(description = "流程实体", required = true) @RequestBody FlowDTO flow) {
        FlowEntity flowEntity = ParseUtil.parseValue(FlowEntity.class, flow);
        // The clone comes back as a Flow and is enriched through toDTO, the same as saveFlow.
        return toDTO(flowService.cloneFlow(flowEntity));
    }

    @PostMapping("cloneFlowRevision")
    @Operation(summary = "复制流程版本")
    public FlowRevisionDTO cloneFlowRevision(
            @Parameter(description = "流程版本实体", required = true) @RequestBody FlowRevisionDTO flowRevision) {
        FlowRevisionEntity flowRevisionEntity = ParseUtil.parseValue(FlowRevisionEntity.class, flowRevision);
        return toDTO(flowService.cloneFlowRevision(flowRevisionEntity));
    }

    /**
     * 获取流程版本模型，无模型则创建
     *
     * @param flowRevisionId 流程版本Id
     */
    @GetMapping("revision/get")
    @Operation(summary = "获取流程版本模型，无模型则创建")
    public FlowRevisionDTO getFlowRevision(
            @Parameter(name = "flowRevisionId", description = "流程版本Id", required = true) @RequestParam(value = "flowRevisionId", required = true) String flowRevisionId) {
        // Handled entirely by ActivitiRemoteService; nothing is read from FlowService here.
        return activitiRemoteService.getFlowRevision(flowRevisionId);
    }


    /**
     * 获取流程版本概要
     *
     * @param flowRevisionId 流程版本Id
     */
    @GetMapping("revision/getFlowSummary")
    @Operation(summary = "获取流程版本概要")
    public Map<String, Object> getFlowSummary(
            @Parameter(name = "flowRevisionId", description = "流程版本Id", required = true) @RequestParam(value = "flowRevisionId", required = true) String flowRevisionId) {
        // An unknown revision id yields this empty map rather than an error, so callers must treat
        // an empty response as "not found".
        Map<String, Object> rsp = new HashMap<>();
        FlowRevision flowRevision = flowService.getFlowRevisionById(flowRevisionId);
        if (flowRevision == null) {
            return rsp;
        }

        // The owning flow is resolved through the revision's flowId. The first four entries always
        // describe that flow and the revision.
        Flow flow = flowService.getFlowById(flowRevision.getFlowId());

        rsp.put("processId", flow.getId());
        rsp.put("processName", flow.getName());
        rsp.put("processType", flow.getType());
        rsp.put("processRevisionId", flowRevision.getId());

        // BPMN keys are added only when the flow type string equals
        // FlowTypeEnum.ACTIVITI.toString() and the revision has a non-empty model id. For any
        // other type, the response keeps just processId, processName, processType and
        // processRevisionId.
        if (FlowTypeEnum.ACTIVITI.toString().equals(flow.getType()) && !StringUtil.isEmpty(flowRevision.getModelId())) {
            Map<String, Object> model = flowResolveRemoteService.getModelMapById(flow.getType(), flowRevision.getModelId());
            // An empty model map leaves the BPMN keys out entirely, so callers cannot assume they
            // are present even for Activiti flows.
            if (!model.isEmpty()) {
                // The revision's own model id becomes bpmnProcessAppId. The other three keys copy
                // processDefinitionKey, processDefinitionId and deploymentId from the resolved
                // model.
                rsp.put("bpmnProcessAppId", flowRevision.getModelId());
                rsp.put("bpmnProcessId", model.get("processDefinitionKey"));
                rsp.put("bpmnSnapshotId", model.get("processDefinitionId"));
                rsp.put("bpmnBranchId", model.get("deploymentId"));
            }
        }
        return rsp;
    }

    /**
     * 获取流程信息
     *
     * @param flowId 流程Id
     */
    @GetMapping("getFlowInfo")
    @Operation(summary = "获取流程信息")
    public FlowDTO getFlowInfo(
            @Parameter(name = "flowId", description = "流程版本Id", required = true) @RequestParam("flowId") String flowId) {
        return flowService.getFlowProcessInfoById(flowId);
    }


    @Operation(summary = "导出流程")
    @GetMapping("/exportFlow")
    public void exportFlow(
            @Parameter(name = "flowIds", description = "流程id", required = true) @RequestParam(value = "flowIds", required = true) String[] flowIds,
            HttpServletRequest request, HttpServletResponse response) {
        // The service produces a file on disk. Its name becomes the download name, and the file is
        // deleted once it has been sent.
        File file = flowService.exportFlow(flowIds);
        String fileName = file.getName();
        OutputStream os = null;
        try {
            response.setCharacterEncoding("UTF-8");
            // The file name is URL-encoded as UTF-8 so non-ASCII names survive in the header.
            // URLEncoder turns spaces into '+', so "a b.zip" is sent as "a+b.zip".
            response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(fileName, "UTF-8"));

            os = response.getOutputStream();
            IoUtil.write(file, os);
        } catch (IOException e) {
            // Checked I/O failures, including any during the write, are rethrown unchecked. This
            // aborts the download after the finally block has run.
            throw new RuntimeException(e);
        } finally {
            IoUtil.closeQuietly(os);
            // Runs whether or not the write succeeded, so the exported file never outlives the
            // request.
            IoUtil.deleteQuietly(file);
        }
    }


    @Operation(summary = "导入流程")
    @PostMapping("/importFlow")
    public List<FlowDTO> importFlow(@RequestParam("files") MultipartFile[] files) {
        List<FlowDTO> result = new ArrayList<>();
        InputStream inputStream = null;
        // A null or empty files array returns an empty list without calling the service.
        if (files != null && files.length > 0) {
            for (MultipartFile f : files) {
                try {
                    inputStream = f.getInputStream();
                    // Each file is parsed separately using its original upload name. Flows from
                    // all files are concatenated in upload order.
                    List<FlowDTO> flows = flowService.importFlow(inputStream, f.getOriginalFilename());
                    result.addAll(flows);
                } catch (Exception e) {
                    // The first failing file stops the loop and the request fails. Files handled
                    // before it are not undone by this method.
                    throw new RuntimeException(e);
                } finally {
                    // Closes the current file's stream at the end of every iteration, before
                    // inputStream is reassigned for the next file.
                    IoUtil.closeQuietly(inputStream);
                }
            }
        }
        return result;
    }

    @Override
    public String createWfProcessId(String flowRevisionId, String flowId) {
        // FlowService takes flowId first, so the two ids are passed in the reverse of this
        // method's own parameter order.
        return flowService.createWfProcessId(flowId, flowRevisionId);
    }

    /**
     * 导入流程定义
     */
    @PostMapping("/importFlowDefinition")
    @Operation(summary = "导入流程定义")
    public FlowRevisionDTO importFlowDefinition(@Parameter(name = "flowDefinitionAppId", description = "流程AppId", required = true) @RequestParam(value = "flowDefinitionAppId", required = true) String flowDefinitionAppId,
                                                @Parameter(name = "flowDefinitionId", description = "流程定义Id", required = true) @RequestParam(value = "flowDefinitionId", required = true) String flowDefinitionId,
                                                @Parameter(name = "flowDefinitionVersionId", description = "流程定义版本Id", required = true) @RequestParam(value = "flowDefinitionVersionId", required = true) String flowDefinitionVersionId,
                                                @Parameter(name = "flowRevisionId", description = "流程版本Id", required = true) @RequestParam(value = "flowRevisionId", required = true) String flowRevisionId,
                                                @Parameter(name = "flowDefinitionContent", description = "流程文档内容", required = true) @RequestParam(value = "flowDefinitionContent", required = true) String flowDefinitionContent) {
        // The service expects the content before the revision id, unlike the order of the request
        // parameters above. The result is a FlowRevision and is mapped through that toDTO
        // overload.
        return toDTO(flowService.importFlowDefinition(flowDefinitionAppId, flowDefinitionId, flowDefinitionVersionId, flowDefinitionContent, flowRevisionId));
    }

    /**
     * Plain field copy of a FlowDocument, used only by the two document lookups.
     */
    private FlowDocumentDTO toDTO(FlowDocument flowDocument) {
        return ParseUtil.parseValue(FlowDocumentDTO.class, flowDocument);
    }

    /**
     * 获取流程文档
     *
     * @param flowDocumentId 流程文档Id
     */
    @PostMapping("/getFlowFlowDocumentById")
    @Operation(summary = "获取流程文档信息")
    public FlowDocumentDTO getFlowFlowDocumentById(@Parameter(name = "flowDocumentId", description = "流程文档Id", required = true) @RequestParam(value = "flowDocumentId", required = true) String flowDocumentId) {
        return toDTO(flowDocumentService.getFlowDocumentById(flowDocumentId));
    }

    /**
     * 根据快照Id获取流程文档
     */
    @PostMapping("/getFlowFlowDocumentBySnapshotId")
    @Operation(summary = "获取流程文档信息")
    public FlowDocumentDTO getFlowFlowDocumentBySnapshotId(String processSnapshotId) {
        // The unannotated String is bound by Spring as an optional request parameter of the same
        // name, so an absent value reaches the service as null.
        return toDTO(flowDocumentService.getFlowDocumentBySnapshotId(processSnapshotId));
    }


    @Operation(summary = "流程：根据id查询流程加锁", description = "流程：根据id查询流程加锁")
    @GetMapping("/flowLock")
    public boolean flowLock(@Parameter(name = "flowRevisionId", description = "流程版本id", required = true) @RequestParam("flowRevisionId") String flowRevisionId) {
        // The key is built the same way as in flowUnLock, so a lock taken here can be released
        // there with the same revision id.
        String key = FlowService.Lock_Prefix + flowRevisionId;
        // Returns RedissonUtil.tryLock's result unchanged, so the caller learns directly whether
        // the lock was obtained.
        return RedissonUtil.tryLock(key,1,300);
    }

    /**
     * 流程：根据id查询流程解锁
     */
    @Operation(summary = "流程：根据id查询流程解锁", description = "流程：根据id查询流程解锁")
    @GetMapping("/flowUnLock")
    public String flowUnLock(@Parameter(name = "flowRevisionId", description = "流程版本id", required = true) @RequestParam("flowRevisionId") String flowRevisionId) {
        String key = FlowService.Lock_Prefix + flowRevisionId;
        try {
            // Unlock errors are logged by message only and swallowed. The endpoint answers
            // "success" even when unlocking failed, so callers cannot detect that case from the
            // response.
            RedissonUtil.forceUnlock(key);
        }catch (Exception ex){
            LogUtil.error(ex.getMessage());
        }
        return "success";
    }

    @Override
    public FlowDTO setRiskBusinessEnable(String flowId, Integer enable) {
        // This and the following overrides have no request mappings here. They serve
        // FlowRemoteService callers and delegate straight to FlowService, passing checked
        // exceptions through.
        return flowService.setRiskBusinessEnable(flowId, enable);
    }

    @GetMapping("getFlowByFlowRevisionId")
    @Operation(summary = "获取流程")
    public FlowDTO getFlowByFlowRevisionId(
            @Parameter(name = "flowRevisionId", description = "流程版本Id", required = true) @RequestParam(value = "flowRevisionId", required = true) String flowRevisionId) {
        return flowService.getFlowByFlowRevisionId(flowRevisionId);
    }

    @Override
    public String exoprtModleXml(String modelId) throws IOException {
        return flowService.exoprtModleXml(modelId);
    }

    @Override
    public String importModelXml(String name, FlowRevisionDTO flowRevision) throws UnsupportedEncodingException, XMLStreamException {
        return flowService.importModelXml(name, flowRevision);
    }

    @Override
    public List<WfActivityDTO> listAllActivityByFlowRevisionId(String flowRevisionId) {
        return flowService.listAllActivityByFlowRevisionId(flowRevisionId);
    }

    @Override
    public List<FlowDTO> saveFlowsXML(String asXML) {
        return flowService.saveFlowsXML(asXML);
    }
}
