/*
 * Reads and writes flow documents through a JPA EntityManager, finding them by id, snapshot id or
 * process id with queries built from the generated query type. Saving by fields treats the
 * snapshot id as the key: a document found for it is overwritten and merged, otherwise a new
 * entity is filled and persisted.
 */
package com.melnelor.flow.services.impl;

import com.melnelor.common.db.criteria.JpaQuery;
import com.melnelor.flow.FlowDocument;
import com.melnelor.flow.entities.FlowDocumentEntity;
import com.melnelor.flow.entities.QFlowDocumentEntity;
import com.melnelor.flow.services.FlowDocumentService;

import java.util.List;

import javax.persistence.EntityManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("flowDocumentService")
public class FlowDocumentServiceImpl implements FlowDocumentService {

	private static final QFlowDocumentEntity qFlowDocument = QFlowDocumentEntity.flowDocumentEntity;

	@Autowired
	private EntityManager em;

	@Override
	public FlowDocument getFlowDocumentById(String flowDocumentId) {
		return em.find(FlowDocumentEntity.class, flowDocumentId);
	}

	@Override
	public FlowDocument getFlowDocumentBySnapshotId(String snapshotId) {
		return JpaQuery.select(em, qFlowDocument).from(qFlowDocument).where(qFlowDocument.snapshotId.eq(snapshotId))
				.first();
	}

	@Override
	public List<FlowDocument> getFlowDocumentListByProcessId(String processId) {
		return JpaQuery.select(em, qFlowDocument).from(qFlowDocument).where(qFlowDocument.processId.eq(processId))
				.toList(FlowDocument.class);
	}

	@Override
	public FlowDocument saveFlowDocument(String processAppId, String processId, String snapshotId, String content) {
		// A null result here means no document exists for the snapshot; if several share it, only
		// the first one found is updated.
		FlowDocument flowDocument = getFlowDocumentBySnapshotId(snapshotId);
		if (flowDocument == null) {
			flowDocument = new FlowDocumentEntity();
			flowDocument.setProcessAppId(processAppId);
			flowDocument.setProcessId(processId);
			flowDocument.setSnapshotId(snapshotId);
			flowDocument.setContent(content);
			return saveFlowDocument(flowDocument);
		}
		flowDocument.setProcessAppId(processAppId);
		flowDocument.setProcessId(processId);
		flowDocument.setSnapshotId(snapshotId);
		flowDocument.setContent(content);
		// merge returns the managed instance, which may not be the object passed in, so callers
		// should use the returned value.
		return em.merge(flowDocument);
	}

	@Override
	public FlowDocument saveFlowDocument(FlowDocument flowDocument) {
		// persist returns nothing and makes the given instance managed, so that same instance is
		// returned.
		em.persist(flowDocument);
		return flowDocument;
	}

}
