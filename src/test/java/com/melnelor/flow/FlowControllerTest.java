/*
 * Exercises the /flow endpoints end to end: saving flows and revisions, lookups by id, name and
 * revision, search, removal, cloning, model creation, export to a .bml file and import back, flow
 * definition documents, locks, generated ids and number rules. Tests build on saveFlow, which also
 * creates the flow's first, active revision, and read results back through the same endpoints.
 * Number and counter rules are checked directly through the injected remote services. Names come
 * from unique, so flows from other tests never match.
 */
package com.melnelor.flow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.http.MediaType.APPLICATION_JSON;
import static org.springframework.http.MediaType.TEXT_PLAIN;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.melnelor.api.number.dto.NumberRuleDTO;
import com.melnelor.api.number.remote.CounterRuleRemoteService;
import com.melnelor.api.number.remote.NumberRuleRemoteService;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

class FlowControllerTest extends ApiTest {
    /**
     * BPMN with one process and one user task; the activity listing test expects that task's name
     * back.
     */
    private static final String BPMN = "<definitions xmlns=\"http://www.omg.org/spec/BPMN/20100524/MODEL\">"
            + "<process id=\"leave\"><userTask id=\"approve\" name=\"审批\"/></process></definitions>";

    /**
     * Injected services that create a number rule before an export and read rules and counters
     * after an import.
     */
    @Autowired
    NumberRuleRemoteService numberRules;

    @Autowired
    CounterRuleRemoteService counterRules;

    /**
     * Posts a flow of type ACTIVITI whose group path is a slash plus the name. The argument more
     * is pasted raw into the JSON object, so it must begin with a comma: ,"timeLimit":1.5 with
     * name x gives {"name":"x","type":"ACTIVITI","groupPath":"/x","timeLimit":1.5}.
     */
    JsonNode saveFlow(String name, String more) throws Exception {
        return read(post("/flow/saveFlow").contentType(APPLICATION_JSON).content("{\"name\":\"" + name
                + "\",\"type\":\"ACTIVITI\",\"groupPath\":\"/" + name + "\"" + more + "}"));
    }

    JsonNode saveFlow(String name) throws Exception {
        return saveFlow(name, "");
    }

    JsonNode getFlow(String flowId) throws Exception {
        return read(get("/flow/getFlowById").param("flowId", flowId));
    }

    JsonNode revision(String id) throws Exception {
        return read(get("/flow/getFlowRevisionById").param("flowRevisionId", id));
    }

    JsonNode saveRevision(String json) throws Exception {
        return read(post("/flow/saveFlowRevision").contentType(APPLICATION_JSON).content(json));
    }

    JsonNode revisionsOf(String flowId) throws Exception {
        // The flow id goes in the flowIds request parameter, not in a body.
        return read(post("/flow/listFlowRevisionByFlowIds").param("flowIds", flowId));
    }

    /**
     * Sends the XML import form of flows, revisions and rules as a plain-text body.
     */
    JsonNode saveFlowsXml(String xml) throws Exception {
        return read(post("/flow/saveFlowsXML").contentType(TEXT_PLAIN).content(xml));
    }

    /**
     * Keys each revision by the JSON text of its id and create time, joined with @. Because a set
     * ignores list order, two lists compare equal when the same revisions kept the same times.
     */
    Set<String> idsAndTimes(JsonNode revisions) {
        Set<String> result = new HashSet<>();
        revisions.forEach(revision -> result.add(revision.get("id") + "@" + revision.get("createTime")));
        return result;
    }

    String activeRevision(JsonNode flow) {
        return flow.get("activeRevisionId").asText();
    }

    /**
     * Performs a request that must throw out of MockMvc and returns the message of the thrown
     * exception's cause, which carries the text the server side raised.
     */
    String cause(MockHttpServletRequestBuilder request) {
        return assertThrows(Exception.class, () -> mvc.perform(request)).getCause().getMessage();
    }

    @Test
    void saveFlowMakesItsFirstRevision() throws Exception {
        JsonNode flow = saveFlow(unique("save"));
        JsonNode revision = revision(activeRevision(flow));
        assertEquals(flow.get("id"), revision.get("flowId"));
        // The first revision made by saveFlow belongs to the flow and has version 1.
        assertEquals(1, revision.get("version").asInt());
    }

    @Test
    void getFlowById() throws Exception {
        JsonNode flow = saveFlow(unique("byId"), ",\"timeLimit\":1.5");
        // The whole stored flow, including a fractional timeLimit of 1.5, reads back equal to what
        // saveFlow returned.
        assertEquals(flow, getFlow(flow.get("id").asText()));
    }

    @Test
    void getFlowByName() throws Exception {
        JsonNode flow = saveFlow(unique("byName"));
        assertEquals(flow.get("id"), read(get("/flow/getFlowByName").param("flowName", flow.get("name").asText())).get("id"));
    }

    @Test
    void getFlowByFlowRevisionId() throws Exception {
        JsonNode flow = saveFlow(unique("byRev"));
        assertEquals(flow.get("id"), read(get("/flow/getFlowByFlowRevisionId").param("flowRevisionId", activeRevision(flow))).get("id"));
    }

    @Test
    void getGroupPathsListsEachFlowsPath() throws Exception {
        String first = saveFlow(unique("groupA")).get("groupPath").asText();
        String second = saveFlow(unique("groupB")).get("groupPath").asText();
        String paths = read(get("/flow/getGroupPaths")).toString();
        // Each flow's group path, a slash plus its name, appears among the listed paths.
        assertTrue(paths.contains(first) && paths.contains(second));
    }

    @Test
    void listFlowByIds() throws Exception {
        String first = saveFlow(unique("list")).get("id").asText();
        String second = saveFlow(unique("list")).get("id").asText();
        assertEquals(2, read(post("/flow/listFlowByIds").param("flowIds", first, second)).size());
    }

    @Test
    void searchFlowFindsByWordNewestFirstPaged() throws Exception {
        String word = unique("word");
        saveFlow(word + "a");
        // The pause makes the two flows' times differ, so the newest-first order is fixed.
        Thread.sleep(5);
        String newest = saveFlow(word + "b").get("id").asText();
        saveFlow(unique("other"));
        JsonNode page = read(post("/flow/searchFlow").contentType(APPLICATION_JSON)
                .content("{\"keyword\":\"" + word + "\",\"pageIndex\":1,\"pageSize\":1}"));
        // Both flows containing the word count toward a total of 2, and the unrelated flow does
        // not. With page size 1, page index 1 holds only the newest flow, the one ending in b.
        assertEquals(2, page.get("total").asInt());
        assertEquals(1, page.get("rows").size());
        assertEquals(newest, page.get("rows").get(0).get("id").asText());
    }

    @Test
    void removeFlowByIdsRemovesFlowAndRevisions() throws Exception {
        String id = saveFlow(unique("remove")).get("id").asText();
        call(post("/flow/removeFlowByIds").param("flowIds", id));
        assertEquals(0, read(post("/flow/listFlowByIds").param("flowIds", id)).size());
        // Removing a flow also removes its revisions, so none are listed for its id.
        assertEquals(0, revisionsOf(id).size());
    }

    @Test
    void createFlowRevisionByFlowId() throws Exception {
        String flowId = saveFlow(unique("create")).get("id").asText();
        JsonNode created = read(get("/flow/createFlowRevisionByFlowId").param("flowId", flowId));
        // The revision created from a flow id belongs to that flow.
        assertEquals(flowId, revision(created.get("id").asText()).get("flowId").asText());
    }

    @Test
    void saveFlowRevisionWithoutVersionTakesNext() throws Exception {
        String flowId = saveFlow(unique("rev")).get("id").asText();
        JsonNode saved = saveRevision("{\"flowId\":\"" + flowId + "\",\"desc\":\"d\"}");
        // saveFlow made version 1, so a revision saved without a version gets 2.
        assertEquals(2, saved.get("version").asInt());
        assertEquals("d", revision(saved.get("id").asText()).get("desc").asText());
    }

    @Test
    void listFlowRevisionByIdsAndByFlowIds() throws Exception {
        JsonNode flow = saveFlow(unique("revs"));
        String second = saveRevision("{\"flowId\":\"" + flow.get("id").asText() + "\"}").get("id").asText();
        // Both the first revision and the added one are found by id, and the added one is also
        // found by flow id.
        assertEquals(2, read(post("/flow/listFlowRevisionByIds").param("flowRevisionIds", activeRevision(flow), second)).size());
        assertTrue(revisionsOf(flow.get("id").asText()).toString().contains(second));
    }

    @Test
    void removeFlowRevisionByIds() throws Exception {
        String revisionId = activeRevision(saveFlow(unique("removeRev")));
        call(post("/flow/removeFlowRevisionByIds").param("flowRevisionIds", revisionId));
        // A removed revision reads back as an empty body with status 200.
        assertEquals("", text(get("/flow/getFlowRevisionById").param("flowRevisionId", revisionId)));
    }

    @Test
    void cloneFlowCopiesRevisionsWithTheActiveCopyActive() throws Exception {
        JsonNode flow = saveFlow(unique("clone"));
        String flowId = flow.get("id").asText();
        saveRevision("{\"flowId\":\"" + flowId + "\"}");
        // The clone request carries the stored flow's JSON, after a second revision was added to
        // that flow.
        JsonNode clone = read(post("/flow/cloneFlow").contentType(APPLICATION_JSON).content(getFlow(flowId).toString()));
        // The clone's name is the source name with a fixed suffix appended.
        assertEquals(flow.get("name").asText() + "-副本", clone.get("name").asText());
        JsonNode copies = revisionsOf(clone.get("id").asText());
        // Both revisions are copied. The clone's active revision is the copy of version 1 and
        // belongs to the clone.
        assertEquals(2, copies.size());
        JsonNode active = revision(activeRevision(clone));
        assertEquals(clone.get("id"), active.get("flowId"));
        assertEquals(1, active.get("version").asInt());
    }

    @Test
    void cloneFlowRevisionTakesNextVersion() throws Exception {
        JsonNode source = revision(activeRevision(saveFlow(unique("cloneRev"))));
        JsonNode copy = read(post("/flow/cloneFlowRevision").contentType(APPLICATION_JSON).content(source.toString()));
        assertNotEquals(source.get("id"), copy.get("id"));
        assertEquals(source.get("flowId"), copy.get("flowId"));
        // Copying version 1 gives a new revision of the same flow numbered 2, the next version.
        assertEquals(2, copy.get("version").asInt());
    }

    @Test
    void revisionGetMakesModelOnce() throws Exception {
        String revisionId = activeRevision(saveFlow(unique("model")));
        String modelId = read(get("/flow/revision/get").param("flowRevisionId", revisionId)).get("modelId").asText();
        // The first revision/get creates a model. A second call returns the same id, and the
        // revision itself now stores it.
        assertEquals(modelId, read(get("/flow/revision/get").param("flowRevisionId", revisionId)).get("modelId").asText());
        assertEquals(modelId, revision(revisionId).get("modelId").asText());
    }

    @Test
    void getFlowSummaryAndFlowInfoNameTheModel() throws Exception {
        JsonNode flow = saveFlow(unique("summary"));
        String modelId = read(get("/flow/revision/get").param("flowRevisionId", activeRevision(flow))).get("modelId").asText();
        JsonNode summary = read(get("/flow/revision/getFlowSummary").param("flowRevisionId", activeRevision(flow)));
        // The summary names the flow as the process and the revision's model as the process app;
        // the flow info names the same model.
        assertEquals(flow.get("name"), summary.get("processName"));
        assertEquals(modelId, summary.get("bpmnProcessAppId").asText());
        assertEquals(modelId, read(get("/flow/getFlowInfo").param("flowId", flow.get("id").asText())).get("processAppId").asText());
    }

    @Test
    void exportRemoveImportRestoresFlowRevisionsRuleAndModel() throws Exception {
        // The rule text references a counter, so export and import must carry both the rule and
        // its counter with the flow.
        NumberRuleDTO rule = new NumberRuleDTO();
        rule.setName(unique("rule"));
        rule.setRule("R{Counter:export}");
        String ruleId = numberRules.saveNumberRule(rule).getId();
        // Extra values that must survive the round trip: timeLimit 2.5, riskBusinessEnable 3, and
        // the rule as caseNumId.
        JsonNode flow = saveFlow(unique("export"), ",\"timeLimit\":2.5,\"riskBusinessEnable\":3,\"caseNumId\":\"" + ruleId + "\"");
        String flowId = flow.get("id").asText();
        // Adds a second revision pointing at a model id that does not exist; export and import
        // must still carry that revision.
        saveRevision("{\"flowId\":\"" + flowId + "\",\"modelId\":\"gone\"}");
        // Creates a model for the active revision so the export contains a model.
        String modelId = read(get("/flow/revision/get").param("flowRevisionId", activeRevision(flow))).get("modelId").asText();
        JsonNode stored = getFlow(flowId);
        JsonNode revisions = revisionsOf(flowId);

        // Export, removal and import run in this order, so the import must rebuild the flow from
        // the file alone.
        byte[] file = call(get("/flow/exportFlow").param("flowIds", flowId)).getContentAsByteArray();
        call(post("/flow/removeFlowByIds").param("flowIds", flowId));
        call(multipart("/flow/importFlow").file(new MockMultipartFile("files", "f.bml", null, file)));

        ObjectNode imported = (ObjectNode) getFlow(flowId);
        // The import sets a new modifyTime, so that value must differ; every other property
        // matches the flow as stored before export.
        assertNotEquals(stored.get("modifyTime"), imported.remove("modifyTime"));
        assertEquals(((ObjectNode) stored).without("modifyTime"), imported);
        // Revisions come back with their original ids and create times.
        assertEquals(idsAndTimes(revisions), idsAndTimes(revisionsOf(flowId)));
        JsonNode summary = read(get("/flow/revision/getFlowSummary").param("flowRevisionId", activeRevision(flow)));
        String newModelId = summary.get("bpmnProcessAppId").asText();
        // The model is recreated under a new id, and its exported XML still contains process.
        assertNotEquals(modelId, newModelId);
        assertTrue(text(get("/flow/exoprtModleXml").param("modelId", newModelId)).contains("process"));
    }

    @Test
    void importOverStoredFlowPutsBackExportedValues() throws Exception {
        JsonNode flow = saveFlow(unique("reimport"), ",\"desc\":\"exported\"");
        String flowId = flow.get("id").asText();
        byte[] file = call(get("/flow/exportFlow").param("flowIds", flowId)).getContentAsByteArray();
        // Overwrites the stored flow, keeping its id and active revision, with a changed desc
        // before the import.
        saveFlow(flow.get("name").asText(), ",\"id\":\"" + flowId + "\",\"desc\":\"changed\",\"activeRevisionId\":\"" + activeRevision(flow) + "\"");
        call(multipart("/flow/importFlow").file(new MockMultipartFile("files", "f.bml", null, file)));
        // The import replaces stored values with the exported ones instead of keeping the stored
        // flow.
        assertEquals("exported", getFlow(flowId).get("desc").asText());
    }

    @Test
    void importedFlowDefinitionIsFoundByIdAndSnapshotId() throws Exception {
        String snapshotId = unique("snap");
        // Imports a definition for an existing revision. The returned revision points at a new
        // document that holds the content, with the given version id as its snapshot id.
        JsonNode revision = read(post("/flow/importFlowDefinition").param("flowDefinitionAppId", "app")
                .param("flowDefinitionId", "def").param("flowDefinitionVersionId", snapshotId)
                .param("flowRevisionId", activeRevision(saveFlow(unique("doc")))).param("flowDefinitionContent", "{\"a\":1}"));
        String documentId = revision.get("flowDocumentId").asText();
        JsonNode document = read(post("/flow/getFlowFlowDocumentById").param("flowDocumentId", documentId));
        assertEquals("{\"a\":1}", document.get("content").asText());
        // The same document is found through the version id that was passed as
        // flowDefinitionVersionId.
        assertEquals(documentId, read(post("/flow/getFlowFlowDocumentBySnapshotId").param("processSnapshotId", snapshotId)).get("id").asText());
    }

    @Test
    void importFlowDefinitionOfUnknownRevisionFails() {
        // An unknown revision id makes the server raise an error whose message includes
        // flowRevision not found.
        assertTrue(cause(post("/flow/importFlowDefinition").param("flowDefinitionAppId", "a").param("flowDefinitionId", "d")
                .param("flowDefinitionVersionId", "v").param("flowRevisionId", "none").param("flowDefinitionContent", "c"))
                .contains("flowRevision not found"));
    }

    @Test
    void flowLockRefusesUntilUnlocked() throws Exception {
        String revisionId = unique("lock");
        // The first lock on a revision id returns true and a second lock while held returns false.
        // Unlock returns success, after which locking returns true again.
        assertEquals("true", text(get("/flow/flowLock").param("flowRevisionId", revisionId)));
        assertEquals("false", text(get("/flow/flowLock").param("flowRevisionId", revisionId)));
        assertEquals("success", text(get("/flow/flowUnLock").param("flowRevisionId", revisionId)));
        assertEquals("true", text(get("/flow/flowLock").param("flowRevisionId", revisionId)));
        // Releases the lock so the test leaves none held.
        call(get("/flow/flowUnLock").param("flowRevisionId", revisionId));
    }

    @Test
    void createWfProcessIdPutsFlowBeforeRevision() throws Exception {
        String id = text(get("/flow/createWfProcessId").param("flowId", "12345678901").param("flowRevisionId", "abcdef123456"));
        // Flow id 12345678901 and revision id abcdef123456 must give D, then 45678901, then I,
        // then ef123456, then S, fourteen digits and T; here each id contributes its last eight
        // characters.
        assertTrue(id.matches("D45678901Ief123456S\\d{14}T"), id);
    }

    @Test
    void setRiskBusinessEnableStoresValueAndTime() throws Exception {
        String flowId = saveFlow(unique("risk")).get("id").asText();
        call(post("/flow/setRiskBusinessEnable").param("flowId", flowId).param("enable", "1"));
        JsonNode flow = getFlow(flowId);
        assertEquals(1, flow.get("riskBusinessEnable").asInt());
        // The call sets riskEnableLastTime, which is serialized as text, not as a number.
        assertTrue(flow.get("riskEnableLastTime").isTextual());
    }

    @Test
    void importModelXmlThenExportAndListActivities() throws Exception {
        JsonNode flow = saveFlow(unique("activity"));
        String modelId = text(post("/flow/importModelXml").param("name", "m").contentType(APPLICATION_JSON)
                .content(mapper.createObjectNode().put("modelData", BPMN).toString()));
        // Export returns the imported XML unchanged.
        assertEquals(BPMN, text(get("/flow/exoprtModleXml").param("modelId", modelId)));
        ObjectNode revision = (ObjectNode) revision(activeRevision(flow));
        // Binds the model to the flow's active revision by saving that revision's JSON with
        // modelId replaced.
        saveRevision(revision.put("modelId", modelId).toString());
        JsonNode activities = read(get("/flow/listAllActivityByFlowRevisionId").param("flowRevisionId", activeRevision(flow)));
        // Activities are read from the revision's model, so the user task's name comes back.
        assertEquals("审批", activities.get(0).get("name").asText());
    }

    @Test
    void listAllActivityOfUnknownRevisionFails() {
        // Gives the same failure message as a definition import for an unknown revision.
        assertTrue(cause(get("/flow/listAllActivityByFlowRevisionId").param("flowRevisionId", "none")).contains("flowRevision not found"));
    }

    @Test
    void saveFlowsXmlKeepsTheFlowsId() throws Exception {
        String id = unique("xmlid");
        saveFlowsXml("<root><flows><flow><id>" + id + "</id><name>" + id + "</name><type>ACTIVITI</type></flow></flows></root>");
        JsonNode flow = getFlow(id);
        // The flow keeps the id given in the XML, and the active revision created for it points at
        // that id.
        assertEquals(id, revision(activeRevision(flow)).get("flowId").asText());
    }

    @Test
    void importRefusesActiveRevisionOfAnotherFlow() {
        String id = unique("refused");
        // The flow's active revision r belongs to the flow other, so the import fails with a
        // message naming the imported flow's id.
        assertTrue(cause(post("/flow/saveFlowsXML").contentType(TEXT_PLAIN).content("<root><flows><flow><id>" + id + "</id><name>" + id
                + "</name><type>ACTIVITI</type><activeRevisionId>r</activeRevisionId></flow></flows><flow-revisions>"
                + "<flow-revision><id>r</id><flowId>other</flowId></flow-revision></flow-revisions></root>")).contains(id));
    }

    @Test
    void importedRuleWithTakenNameAndOtherTextIsSavedUnderNewName() throws Exception {
        NumberRuleDTO rule = new NumberRuleDTO();
        rule.setName(unique("taken"));
        rule.setRule("A");
        numberRules.saveNumberRule(rule);
        String id = unique("rule");
        saveFlowsXml("<root><flows><flow><id>" + id + "</id><name>" + id + "</name><type>ACTIVITI</type><caseNumId>x</caseNumId>"
                + "</flow></flows><flow-rules><flow-rule><id>x</id><name>" + rule.getName() + "</name><rule>B{Counter:" + id
                + "}</rule></flow-rule></flow-rules></root>");
        String name = getFlow(id).get("caseNumName").asText();
        assertTrue(name.startsWith(rule.getName() + "_"), name);
        assertEquals("B{Counter:" + id + "}", numberRules.getNumberRuleByName(name).getRule());
        assertEquals(id, counterRules.getCounterRuleByCode(id).getName());
    }
}
