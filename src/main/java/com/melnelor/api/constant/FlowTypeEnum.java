package com.melnelor.api.constant;

/**
 * Workflow engines that a flow's model may belong to.
 */
public enum FlowTypeEnum {
    ACTIVITI
}
