/*
 * Declares lookup of flow documents by id, snapshot id or process id, and two ways to save one:
 * from separate fields or from a whole FlowDocument.
 */
package com.melnelor.flow.services;

import com.melnelor.flow.FlowDocument;

import java.util.List;

public interface FlowDocumentService {
    FlowDocument getFlowDocumentBySnapshotId(String snapshotId);

    FlowDocument getFlowDocumentById(String id);

    List<FlowDocument> getFlowDocumentListByProcessId(String processId);

    FlowDocument saveFlowDocument(String processAppId, String processId, String snapshotId, String content);

    FlowDocument saveFlowDocument( FlowDocument document );
}
