/*
 * Carries a flow document: its own id, the ids of the process, process app, snapshot and branch it
 * belongs to, and its content as one string.
 */
package com.melnelor.api.flow.dto;

import com.melnelor.common.util.data.DistSerializable;

/**
 * A flow document.
 */
public class FlowDocumentDTO implements DistSerializable {
    private static final long serialVersionUID = 1L;

    /**
     * Target of FlowRevisionDTO.flowDocumentId.
     */
    private String id;

    private String processId;

    private String processAppId;

    private String snapshotId;

    private String branchId;

    /**
     * Whole document body held as a single text value.
     */
    private String content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProcessId() {
        return processId;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public String getProcessAppId() {
        return processAppId;
    }

    public void setProcessAppId(String processAppId) {
        this.processAppId = processAppId;
    }

    public String getSnapshotId() {
        return snapshotId;
    }

    public void setSnapshotId(String snapshotId) {
        this.snapshotId = snapshotId;
    }

    public String getBranchId() {
        return branchId;
    }

    public void setBranchId(String branchId) {
        this.branchId = branchId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
