/*
 * Exposes the Activiti model and process endpoints under "activiti". Nearly every handler forwards
 * its parameters to ActivitiRemoteService and returns that result, or a success result of its own,
 * without holding any state. FlowResolveRemoteService is used only to produce the XML for export,
 * and the stencil set is the one response read locally from the classpath. Spring registers this
 * controller only when the class named in ConditionalOnMissingClass is absent. Errors mostly
 * propagate to the caller; the HTML diagram endpoint instead turns them into a failure JSON
 * string.
 */
package com.melnelor.flow.controller;

import com.melnelor.api.constant.FlowTypeEnum;
import com.melnelor.api.flow.dto.FlowRevisionDTO;
import com.melnelor.api.flow.dto.activiti.ModelDTO;
import com.melnelor.api.flow.dto.activiti.ModelProcessDTO;
import com.melnelor.api.flow.remote.ActivitiRemoteService;
import com.melnelor.api.flow.remote.FlowResolveRemoteService;
import com.melnelor.common.response.impl.CommonCode;
import com.melnelor.common.response.impl.ResponseResult;
import com.melnelor.common.util.LogUtil;
import com.melnelor.common.util.data.Result;
import com.fasterxml.jackson.databind.node.ObjectNode;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.Parameters;
import io.swagger.v3.oas.annotations.enums.ParameterIn;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingClass;
import org.springframework.util.MultiValueMap;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 工作流Activiti模型相关Controller
 */
@RestController
@Tag(name = "组件-activiti流程服务")
@RequestMapping("activiti")
@ConditionalOnMissingClass("com.melnelor.flow.activiti.controller.ActivitiController")
public class ActivitiController
{
    /** Activiti远程接口 */
    @Autowired
    private ActivitiRemoteService activitiRemoteService;
    /** 流程远程服务 */
    @Autowired
    private FlowResolveRemoteService flowResolveRemoteService;

    /**
     * 获取模型
     *
     * @param id 模型Id
     * @return 模型内容
     */
    @Operation(summary = "获取模型")
    @GetMapping("/model/json")
    public ObjectNode get(
            @RequestParam(value = "id", required = true) String id
    )
    {
        // The editor JSON comes back as the remote service's ObjectNode, returned without change.
        return activitiRemoteService.getEditorJson(id);
    }

    /**
     * 获取模型列表
     *
     * @return 模型列表
     */
    @Operation(summary = "获取模型列表")
    @GetMapping("/model/list")
    public List<ModelDTO> list()
    {
        return activitiRemoteService.list();
    }

    /**
     * 获取模型和流程树
     *
     * @return 模型和流程树
     */
    @Operation(summary = "获取模型和流程树")
    @GetMapping("/model/modelAndProcessList")
    public List<ModelProcessDTO> listTree()
    {
        return activitiRemoteService.listModelProcessTree();
    }

    /**
     * 保存模型
     * <br/>
     * 请求方式：POST
     *
     * @param id     模型Id
     * @param values 模型json
     * @return 返回success
     */
    @Operation(summary = "保存模型")
    @PostMapping("/model/save")
    public Result saveModel(
            @RequestParam(value = "id", required = true) String id,
            @RequestBody MultiValueMap<String, String> values
    )
    {
        // The model id travels as its own argument, so an "id" entry in the form body is dropped
        // before the remaining fields are handed to saveModel.
        values.remove("id");
        activitiRemoteService.saveModel(id, values);
        // Success is built here rather than taken from the remote call, so only an exception
        // thrown by saveModel changes the outcome.
        return Result.success();
    }

    /**
     * 删除模型
     * <br/>
     * 请求方式：POST
     *
     * @param id 模型Id
     * @return 返回success
     */
    @Operation(summary = "删除模型")
    @PostMapping("/model/delete")
    public Result delete(
            @RequestParam(value = "id", required = true) String id
    )
    {
        // Nothing from the deletion is inspected; an exception propagates, and otherwise success
        // is returned.
        activitiRemoteService.deleteModel(id);
        return Result.success();
    }

    /**
     * 根据Model部署流程
     * <br/>
     * 请求方式：GET
     *
     * @param modelId 模型Id
     * @return 部署结果
     */
    @Operation(summary = "根据Model部署流程")
    @GetMapping("/model/deploy")
    public Result deploy(
            @RequestParam(value = "modelId", required = true) String modelId
    )
    {
        // Unlike save and delete, deployment passes the remote Result through, so its failure
        // status reaches the caller as is.
        return activitiRemoteService.deploy(modelId);
    }

    /**
     * 获取已部署模型列表
     */
    @Operation(summary = "获取已部署模型列表")
    @GetMapping("/model/deployedlist")
    public List<Map<String, Object>> deployedList()
    {
        // Each definition arrives as a generic key/value map from the remote service, untouched
        // here.
        return activitiRemoteService.listProcessDefinition();
    }

    /**
     * 获取定义信息
     *
     * @return json
     */
    @Operation(summary = "获取定义信息")
    @GetMapping(value = "/editor/stencilset", produces = "application/json;charset=utf-8")
    public String getStencilset()
    {
        // Looked up at the classpath root through this class's loader, read in full on every
        // request and closed after.
        InputStream stencilsetStream = this.getClass().getClassLoader().getResourceAsStream("stencilset.json");
        // Try-with-resources on the existing variable closes the stream. A missing resource leaves
        // it null, which fails inside the read and is wrapped by the catch below.
        try (stencilsetStream)
        {
            // Decoded as UTF-8 to match the charset declared in the mapping's produces value.
            return IOUtils.toString(stencilsetStream, "utf-8");
        } catch (Exception e)
        {
            // Read and close errors alike become one unchecked exception with a fixed message and
            // the original as cause.
            throw new RuntimeException("Error while loading stencil set", e);
        }

    }


    /**
     * 导出流程模型文件
     * <br/>
     * 请求方式：GET
     *
     * @param request     HttpServlet请求
     * @param response    HttpServlet响应
     * @param modelId     模型Id
     * @param contentType contentType
     */
    @Operation(summary = "导出:流程为xml")
    @RequestMapping(value = "/exportModleXml", method = RequestMethod.GET, produces = "application/json;charset=utf-8")
    @ResponseBody
    public void exportModleXml(HttpServletRequest request, HttpServletResponse response,
                               @RequestParam("modelId") String modelId,
                               @Parameter(description = "contentType", required = false)
                               @RequestParam(value = "contentType", required = false) String contentType)
    {
        try
        {
            // The model info string serves as the download file name in the attachment header
            // below.
            String fileName = activitiRemoteService.getMoldeInfo(modelId);
            // Both remote calls run before any header is set, so a failure here leaves the
            // response unchanged and is rethrown below.
            String content = flowResolveRemoteService.exoprtModleXml(FlowTypeEnum.ACTIVITI.toString(), modelId);
            try
            {
                // A null, empty, "download" or "application/x-msdownload" value selects an
                // attachment download. Any other value is served inline: for "text/xml" the
                // content type is set to text/xml and nosniff plus a sandboxing
                // Content-Security-Policy are added.
                if (contentType == null || contentType.length() == 0 || contentType.equalsIgnoreCase("download")
                        || contentType.equalsIgnoreCase("application/x-msdownload"))
                {
                    response.setContentType("application/x-msdownload");
                    // The name's UTF-8 bytes are reinterpreted as ISO-8859-1, one header char per
                    // byte, so a client decoding the header bytes as UTF-8 sees the original name;
                    // one three-byte Chinese character becomes three Latin-1 chars. A null name
                    // throws here after the content type is already set.
                    response.setHeader("Content-Disposition", "attachment; filename=\"" + new String(fileName.getBytes("utf-8"), "iso8859-1") + "\"");
                } else
                {
                    response.setContentType(contentType);
                    response.setHeader("X-Content-Type-Options", "nosniff");
                    response.setHeader("Content-Security-Policy", "sandbox; default-src 'none'; style-src 'unsafe-inline'");
                }
            } catch (Exception e)
            {
                // Header failures are only logged, so the XML is still written below even if the
                // headers are incomplete.
                LogUtil.error(e);
            }
            // Exceptions from getWriter or print reach the outer catch and are rethrown.
            response.getWriter().print(content);
        } catch (Exception e)
        {
            // Rethrown unchecked, so a failed export surfaces as a server error rather than an
            // empty download.
            throw new RuntimeException(e);
        }
    }

    /**
     * 导入流程xml
     * <br/>
     *
     * @param request   HttpServlet请求
     * @param response  HttpServlet响应
     * @param modelName 模型名称
     * @param modelId   模型Id
     * @param files     文件上传
     * @return 返回success
     */
    @Operation(summary = "导入:流程xml")
    @RequestMapping(value = "/importModleXml", method = RequestMethod.POST)
    @ResponseBody
    public Result importModleXml(HttpServletRequest request, HttpServletResponse response,
                                 @RequestParam("modelName") String modelName,
                                 @RequestParam("modelId") String modelId,
                                 @RequestParam("files") MultipartFile files)
    {
        // The uploaded file goes to the remote service together with the id and name. Success is
        // returned unless that call throws.
        activitiRemoteService.importModleXml(modelId, modelName, files);
        return Result.success();
    }

    /**
     * 包含正在运行的实例的流程
     *
     * @return 流程列表
     */
    @Operation(summary = "获取：包含正在运行的流程实例的流程定义")
    @RequestMapping(value = "/list/process-definition-has-instance", method = {RequestMethod.GET, RequestMethod.POST})
    @ResponseBody
    public List<Map<String, Object>> listProcessDefinitionHasInstance(@RequestParam("processDefinitionKey")
                                                                              String processDefinitionKey)
    {
        // Accepts GET or POST and filters by the definition key, which is a required parameter.
        return activitiRemoteService.listProcessDefinitionHasInstanceByKey(processDefinitionKey);
    }

    /**
     * 流程实例迁移
     *
     * @param modelId                   模型Id
     * @param targetProcessDefinitionId 目标流程定义Id
     * @param processInstanceIds        流程实例的集合
     * @param sourceProcessDefinitionIds 源流程定义的集合
     * @return 结果
     */
    @Operation(summary = "迁移：流程实例")
    @Parameters({
            // These entries only document the four query parameters for OpenAPI; binding comes
            // from the RequestParam annotations below.
            @Parameter(name = "modelId", description = "流程模型Id", in = ParameterIn.QUERY),
            @Parameter(name = "targetProcessDefinitionId", description = "目标流程定义Id", in = ParameterIn.QUERY),
            @Parameter(name = "processInstanceIds", description = "流程实例的集合", in = ParameterIn.QUERY),
            @Parameter(name = "sourceProcessDefinitionIds", description = "源流程定义的集合", in = ParameterIn.QUERY)
    })
    @RequestMapping(value = "/migrate/process-instance", method = {RequestMethod.GET, RequestMethod.POST})
    public ResponseResult migrateProcessInstance(
            @RequestParam(value = "modelId", required = false) String modelId,
            @RequestParam(value = "targetProcessDefinitionId", required = false) String targetProcessDefinitionId,
            @RequestParam(value = "processInstanceIds", required = false) List<String> processInstanceIds,
            @RequestParam(value = "sourceProcessDefinitionIds", required = false) List<String> sourceProcessDefinitionIds)
    {
        // All four parameters are optional, so any of them may arrive as null and is forwarded
        // unchanged; no check happens here.
        activitiRemoteService.migrateProcessInstance(modelId, targetProcessDefinitionId, processInstanceIds, sourceProcessDefinitionIds);
        // Answers with ResponseResult carrying CommonCode.SUCCESS, a different response type from
        // the Result used by the other write endpoints.
        return new ResponseResult(CommonCode.SUCCESS);
    }


    /**
     * 根据模型ID导出html流程图
     *
     * @param modelId 流程模型Id
     * @return html流程图，失败时为错误信息json
     */
    @Operation(summary = "导出：导出流程定义的html图表")
    @GetMapping("/getHtmlModelDiagram")
    public String generatorFlowHtml(@Parameter(name = "modelId", description = "流程模型Id", in = ParameterIn.QUERY) @RequestParam(value = "modelId", required = false) String modelId)
    {
        try
        {
            // Returns the remote diagram string directly, so the response body is HTML on success.
            return activitiRemoteService.getModelHtmlDiagram(modelId);
        } catch (Exception e)
        {
            // Any exception is replaced by a failure Result serialised to JSON with a fixed
            // message. The cause is discarded, and the same String return type carries either HTML
            // or error JSON.
            return Result.failure("流程图生成失败").toJson();
        }
    }

    /**
     * 获取流程配置节点信息
     *
     * @param modelId 流程模型Id
     * @return 节点信息
     */
    @Operation(summary = "获取流程配置节点信息")
    @GetMapping("/listFlowElements")
    public String listFlowElements(@Parameter(name = "modelId", description = "流程模型Id", in = ParameterIn.QUERY) @RequestParam(value = "modelId", required = false) String modelId)
    {
        // The element listing is a String from the remote service, and a null modelId is passed on
        // because the parameter is optional.
        return activitiRemoteService.listFlowElements(modelId);
    }

    /**
     * Looks up a revision by its required id and returns the remote service's DTO unchanged.
     */
    @GetMapping("/revision/get")
    @Operation(summary = "获取流程版本模型，无模型则创建")
    public FlowRevisionDTO getFlowRevision(@Parameter(name = "flowRevisionId", description = "流程版本Id", required = true) @RequestParam(value = "flowRevisionId", required = true) String flowRevisionId)
    {
        return activitiRemoteService.getFlowRevision(flowRevisionId);
    }

}
