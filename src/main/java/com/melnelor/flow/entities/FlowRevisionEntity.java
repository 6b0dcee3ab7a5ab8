/*
 * JPA entity for one revision of a flow. It holds the name, description, version number, create
 * and modify times, and the ids of its flow, flow document, workflow process and model. A flow's
 * revisions are found through the indexed flowId column. The model's XML and JSON travel on the
 * object but are never written to the table. Its getters and setters implement the FlowRevision
 * view.
 */
package com.melnelor.flow.entities;

import com.melnelor.common.util.data.DistSerializable;
import com.melnelor.flow.FlowRevision;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.hibernate.annotations.GenericGenerator;

/**
 * Rows live in DC_FLOW_REVISION. The model's XML and JSON are not stored here but read from the
 * model when needed.
 */
@Entity
@Table(name = "DC_FLOW_REVISION",
        indexes = {@Index(columnList = "F_FLOWID")})
public class FlowRevisionEntity implements DistSerializable, FlowRevision {
    private static final long serialVersionUID = 1L;

    // Generated only when unset: AssignedUuidGenerator keeps an id already assigned and otherwise
    // makes a hex UUID, so copies and imports can keep their ids.
    @Id
    @GeneratedValue( generator = "uuid" )
    @GenericGenerator( name = "uuid", strategy = "com.melnelor.flow.entities.AssignedUuidGenerator" )
    @Column(name = "ID", length = 40, nullable = false, unique = true)
    private String id;

    @Column(name = "F_NAME", length = 50)
    private String name;

    @Column(name = "F_DESC", length = 200)
    private String desc;

    // Nullable Integer, so a revision can be saved without a version; a flow's first revision is 1
    // and a revision saved without one gets the next number.
    @Column(name = "F_VERSION")
    private Integer version;

    // Mapped as TIMESTAMP, so the time of day is kept, not just the date.
    @Temporal(TemporalType.TIMESTAMP)
    @Column( name = "F_CREATETIME" )
    private Date createTime;

    @Temporal(TemporalType.TIMESTAMP)
    @Column( name = "F_MODIFYTIME")
    private Date modifyTime;

    @Column(name = "F_WFPROCESSID", length = 40)
    private String wfProcessId;

    // Id of the owning flow; the column is indexed for listing a flow's revisions.
    @Column(name = "F_FLOWID", length = 40)
    private String flowId;

    // Id of the FlowDocumentEntity that holds this revision's imported definition content.
    @Column(name = "F_FLOWDOCUMENTID", length = 40)
    private String flowDocumentId;

    // Id of the editor model bound to this revision; at 64 characters this column is longer than
    // the other id columns.
    @Column(name = "F_MODELID", length = 64)
    private String modelId;

    // Transient: the model XML is carried with the revision in memory only, so it is null after
    // the entity is loaded until filled from the model.
    @Transient
    private String modelData;

    // Transient as well: the model's editor JSON, never stored in this table.
    @Transient
    private String modelJson;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getDesc() {
        return desc;
    }

    @Override
    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public Integer getVersion() {
        return version;
    }

    @Override
    public void setVersion(Integer version) {
        this.version = version;
    }

    @Override
    public Date getCreateTime() {
        return createTime;
    }

    @Override
    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    @Override
    public Date getModifyTime() {
        return modifyTime;
    }

    @Override
    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    @Override
    public String getWfProcessId() {
        return wfProcessId;
    }

    @Override
    public void setWfProcessId(String wfProcessId) {
        this.wfProcessId = wfProcessId;
    }

    @Override
    public String getFlowId() {
        return flowId;
    }

    @Override
    public void setFlowId(String flowId) {
        this.flowId = flowId;
    }

    @Override
    public String getFlowDocumentId() {
        return flowDocumentId;
    }

    @Override
    public void setFlowDocumentId(String flowDocumentId) {
        this.flowDocumentId = flowDocumentId;
    }

    @Override
    public String getModelId() {
        return modelId;
    }

    @Override
    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    @Override
    public String getModelData() {
        return modelData;
    }

    @Override
    public void setModelData(String modelData) {
        this.modelData = modelData;
    }

    @Override
    public String getModelJson() {
        return modelJson;
    }

    @Override
    public void setModelJson(String modelJson) {
        this.modelJson = modelJson;
    }
}
