/*
 * Declares the accessor contract for a process instance: get/set pairs for its own id, the id of
 * the process definition it runs, and its start and end times.
 */
package com.melnelor.flow;

import java.util.Date;

/**
 * 过程实例
 */
public interface DistProcessInstance
{
    String getProcessInstanceId();

    void setProcessInstanceId(final String processInstanceId);

    String getProcessDefinitionId();

    void setProcessDefinitionId(final String processDefinitionId);

    Date getStartTime();

    void setStartTime(final Date startTime);

    Date getEndTime();

    void setEndTime(final Date endTime);

}
