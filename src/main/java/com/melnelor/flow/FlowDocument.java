/*
 * Declares the accessor contract for a flow document: get/set pairs for its id, process, process
 * app, snapshot and branch ids, plus its content as one String.
 */
package com.melnelor.flow;

/**
 * 流程文档
 */
public interface FlowDocument
{
    String getId();

    void setId(final String id);

    String getProcessId();

    void setProcessId(final String processId);

    String getProcessAppId();

    void setProcessAppId(final String processAppId);

    String getSnapshotId();

    void setSnapshotId(final String snapshotId);

    String getBranchId();

    void setBranchId(final String branchId);

    String getContent();

    void setContent(final String content);

}
