/*
 * JPA entity for a flow definition document: a stored body plus the process, process app, snapshot
 * and branch ids it belongs to. Its getters and setters implement the FlowDocument view. Lookups
 * by snapshot id or process id use the two indexed columns.
 */
package com.melnelor.flow.entities;

import com.melnelor.common.util.data.DistSerializable;
import com.melnelor.flow.FlowDocument;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.Lob;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * Rows live in DC_FLOW_DOCUMENT; the document body is one large string.
 */
@Entity
@Table(name = "DC_FLOW_DOCUMENT",
        indexes = {@Index(columnList = "F_SNAPSHOTID"),
                @Index(columnList = "F_PROCESSID")})
public class FlowDocumentEntity implements DistSerializable, FlowDocument {
    private static final long serialVersionUID = 1L;

    // Generated only when unset: AssignedUuidGenerator returns an id that is already assigned,
    // otherwise a hex UUID, which fits the 40-character column.
    @Id
    @GeneratedValue( generator = "uuid" )
    @GenericGenerator( name = "uuid", strategy = "com.melnelor.flow.entities.AssignedUuidGenerator" )
    @Column(name = "ID", length = 40, nullable = false, unique = true)
    private String id;

    // Indexed column, so documents can be looked up by process id.
    @Column(name = "F_PROCESSID", length = 100)
    private String processId;

    @Column(name = "F_PROCESSAPPID", length = 100)
    private String processAppId;

    // Indexed column; a document is found through the snapshot id given when a flow definition is
    // imported.
    @Column(name = "F_SNAPSHOTID", length = 100)
    private String snapshotId;

    @Column(name = "F_BRANCHID", length = 100)
    private String branchId;

    // Large-object column, so the body has no fixed length limit like the id columns.
    @Lob
    @Column(name = "F_CONTENT")
    private String content;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getProcessId() {
        return processId;
    }

    @Override
    public void setProcessId(String processId) {
        this.processId = processId;
    }

    @Override
    public String getProcessAppId() {
        return processAppId;
    }

    @Override
    public void setProcessAppId(String processAppId) {
        this.processAppId = processAppId;
    }

    @Override
    public String getSnapshotId() {
        return snapshotId;
    }

    @Override
    public void setSnapshotId(String snapshotId) {
        this.snapshotId = snapshotId;
    }

    @Override
    public String getBranchId() {
        return branchId;
    }

    @Override
    public void setBranchId(String branchId) {
        this.branchId = branchId;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public void setContent(String content) {
        this.content = content;
    }
}
