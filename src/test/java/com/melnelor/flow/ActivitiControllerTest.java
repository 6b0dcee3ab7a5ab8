/*
 * Drives the /activiti endpoints through MockMvc in the shared application context: saving editor
 * models, reading them back, listing, deploying, deleting, importing and exporting BPMN XML,
 * migrating instances and rendering diagrams. Most tests first save a model with saveModel and,
 * where a definition is needed, pass its id to deploy. Every name and id comes from unique so
 * tests do not collide on stored data.
 */
package com.melnelor.flow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.http.MediaType.APPLICATION_FORM_URLENCODED;
import static org.springframework.http.MediaType.APPLICATION_JSON;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.fasterxml.jackson.databind.JsonNode;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;

class ActivitiControllerTest extends ApiTest {
    /**
     * Editor model JSON whose process_id is trip, holding one start-event shape. Deploy tests rely
     * on that key: definition ids start with trip: and instance lookups use the key trip.
     */
    private static final String JSON = "{\"properties\":{\"process_id\":\"trip\"},\"childShapes\":[{\"resourceId\":\"s1\","
            + "\"stencil\":{\"id\":\"StartNoneEvent\"},\"properties\":{\"name\":\"开始\"}}]}";

    /**
     * Minimal SVG; the diagram test looks for it verbatim in the HTML.
     */
    private static final String SVG = "<svg xmlns=\"http://www.w3.org/2000/svg\"><rect width=\"9\"/></svg>";

    /**
     * Saves a model under a fresh unique id passed as a query parameter. Name, a fixed
     * description, the model JSON and the SVG go in a URL-encoded form body, each encoded as UTF-8
     * so non-ASCII names and the JSON's braces and quotes arrive intact. Returns the id for
     * reading or deploying the model.
     */
    String saveModel(String name, String svg) throws Exception {
        String id = unique("model");
        call(post("/activiti/model/save").param("id", id).contentType(APPLICATION_FORM_URLENCODED)
                .content("name=" + URLEncoder.encode(name, StandardCharsets.UTF_8) + "&description=d&json_xml="
                        + URLEncoder.encode(JSON, StandardCharsets.UTF_8) + "&svg_xml=" + URLEncoder.encode(svg, StandardCharsets.UTF_8)));
        return id;
    }

    /**
     * Deploys the model, failing the test unless the response reports success, then takes the last
     * entry of the deployed list as the new definition. This depends on the list putting the
     * newest deployment last.
     */
    String deploy(String modelId) throws Exception {
        assertTrue(read(get("/activiti/model/deploy").param("modelId", modelId)).get("success").asBoolean());
        JsonNode definitions = read(get("/activiti/model/deployedlist"));
        return definitions.get(definitions.size() - 1).get("id").asText();
    }

    @Test
    void savedModelComesBackAsJson() throws Exception {
        String id = saveModel("出差", SVG);
        JsonNode model = read(get("/activiti/model/json").param("id", id));
        assertEquals("出差", model.get("name").asText());
        // The stored model JSON must come back textually identical, so both key order and content
        // are kept.
        assertEquals(JSON, model.get("model").toString());
    }

    @Test
    void modelListHoldsSavedModels() throws Exception {
        String first = saveModel("a", SVG);
        String second = saveModel("b", SVG);
        // Checks by substring of the whole list JSON, so models from other tests in the list do
        // not matter.
        String list = read(get("/activiti/model/list")).toString();
        assertTrue(list.contains(first) && list.contains(second));
    }

    @Test
    void deployMakesDefinitionShownInListAndTree() throws Exception {
        String modelId = saveModel("deployed", SVG);
        String definitionId = deploy(modelId);
        // The definition id starts with the process key from the model JSON's process_id, followed
        // by a colon.
        assertTrue(definitionId.startsWith("trip:"));
        assertTrue(read(get("/activiti/model/modelAndProcessList")).toString().contains(definitionId));
    }

    @Test
    void deployOfUnknownModelFails() throws Exception {
        // An unknown model still answers with status 200, but with a success flag of false.
        assertFalse(read(get("/activiti/model/deploy").param("modelId", "none")).get("success").asBoolean());
    }

    @Test
    void deleteRemovesModel() throws Exception {
        String id = saveModel("deleted", SVG);
        call(post("/activiti/model/delete").param("id", id));
        assertFalse(read(get("/activiti/model/list")).toString().contains(id));
    }

    @Test
    void stencilsetNamesTheStencils() throws Exception {
        // The stencil set JSON lists the stencil types the editor offers, UserTask among them.
        assertTrue(read(get("/activiti/editor/stencilset")).get("stencils").toString().contains("UserTask"));
    }

    @Test
    void importedXmlIsExportedAsDownloadAndListed() throws Exception {
        String id = unique("xml");
        String xml = "<definitions xmlns=\"http://www.omg.org/spec/BPMN/20100524/MODEL\"><process id=\"p\">"
                + "<userTask id=\"t\" name=\"审批\"/></process></definitions>";
        // Uploads the BPMN as the multipart part files, under a given model name and id.
        call(multipart("/activiti/importModleXml").file(new MockMultipartFile("files", "p.xml", null, xml.getBytes(StandardCharsets.UTF_8)))
                .param("modelName", "m").param("modelId", id));
        MockHttpServletResponse download = call(get("/activiti/exportModleXml").param("modelId", id));
        // The download's file name is the model name followed by a dot and an extension, and its
        // body is the uploaded XML unchanged.
        assertTrue(download.getHeader("Content-Disposition").contains("filename=\"m."));
        assertEquals(xml, download.getContentAsString());
        // The first listed flow element is the imported user task, identified by its name.
        assertEquals("审批", read(get("/activiti/listFlowElements").param("modelId", id)).get(0).get("name").asText());
        // Exporting an unknown model throws an exception out of the request instead of returning
        // an error status.
        assertThrows(Exception.class, () -> mvc.perform(get("/activiti/exportModleXml").param("modelId", "none")));
    }

    @Test
    void migratedInstancesAreFoundByDefinitionKey() throws Exception {
        String definitionId = deploy(saveModel("migrated", SVG));
        // Migrates two instance ids onto the new definition; listing by key trip must then name
        // that definition as one having instances.
        JsonNode result = read(get("/activiti/migrate/process-instance").param("targetProcessDefinitionId", definitionId)
                .param("processInstanceIds", "i1", "i2"));
        assertTrue(result.get("success").asBoolean());
        assertTrue(read(get("/activiti/list/process-definition-has-instance").param("processDefinitionKey", "trip")).toString().contains(definitionId));
    }

    @Test
    void htmlDiagramHoldsTheSvgOrFails() throws Exception {
        assertTrue(text(get("/activiti/getHtmlModelDiagram").param("modelId", saveModel("svg", SVG))).contains(SVG));
        // A model saved with an empty SVG yields a JSON failure body with status 200, parsed here
        // from the raw text.
        String failure = text(get("/activiti/getHtmlModelDiagram").param("modelId", saveModel("nosvg", "")));
        assertFalse(mapper.readTree(failure).get("success").asBoolean());
    }

    @Test
    void revisionGetGivesTheSameModelEachTime() throws Exception {
        // Saving a flow creates its active revision. The first revision/get gives that revision a
        // model, which appears in the model list, and a second call must return the same model id
        // instead of a new one.
        JsonNode flow = read(post("/flow/saveFlow").contentType(APPLICATION_JSON).content("{\"name\":\"" + unique("a") + "\",\"type\":\"ACTIVITI\"}"));
        String revisionId = flow.get("activeRevisionId").asText();
        String modelId = read(get("/activiti/revision/get").param("flowRevisionId", revisionId)).get("modelId").asText();
        assertTrue(read(get("/activiti/model/list")).toString().contains(modelId));
        assertEquals(modelId, read(get("/activiti/revision/get").param("flowRevisionId", revisionId)).get("modelId").asText());
    }
}
