/*
 * Maps one row of table DC_FLOW to a JPA entity that also serves as the Flow interface and is
 * DistSerializable, so the same object is both persisted and handed to callers. Each getter and
 * setter reads or writes one field with no checks or conversion, so length limits, required
 * columns and uniqueness are enforced only when Hibernate flushes to the database. The row holds a
 * flow's name, group path, type, timing and risk settings, and refers to its current revision only
 * by storing that revision's id as text.
 */
package com.melnelor.flow.entities;

import com.melnelor.common.util.data.DistSerializable;
import com.melnelor.flow.Flow;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.UniqueConstraint;

import org.hibernate.annotations.GenericGenerator;

/**
 * The unique pair F_NAME with F_GROUPPATH lets one name appear under different group paths but not
 * twice under the same one. The second constraint stops two flows from sharing an active revision
 * id. A save that breaks either one fails in the database, not in the setters.
 */
@Entity
@Table(name = "DC_FLOW",
        indexes = {@Index(columnList = "F_NAME"),
                @Index(columnList = "F_TYPE"),
                @Index(columnList = "ID,F_ACTIVE_REV_ID"),
                @Index(columnList = "F_GROUPPATH")},
        uniqueConstraints = {@UniqueConstraint(columnNames = {"F_NAME", "F_GROUPPATH"}),
                @UniqueConstraint(columnNames = "F_ACTIVE_REV_ID" )})
public class FlowEntity implements DistSerializable, Flow {
    // A fixed value keeps serialized instances readable across rebuilds; changing it makes Java
    // reject instances that were serialized with the old value.
    private static final long serialVersionUID = -857020237286031056L;
    // Hibernate's uuid strategy fills the id on first save with a 32-character hex string, which
    // fits the 40-character column; an id already set stays.
    @Id
    @GeneratedValue( generator = "uuid" )
    @GenericGenerator( name = "uuid", strategy = "com.melnelor.flow.entities.AssignedUuidGenerator" )
    @Column(name = "ID", length = 40, nullable = false, unique = true)
    private String id;

    // Required and at most 50 characters; a null name fails at flush time, not in setName.
    @Column(name = "F_NAME", length = 50, nullable = false)
    private String name;

    @Column(name = "F_NICK", length = 50)
    private String nick;

    // Indexed so that lookups by type avoid a full scan; it holds at most 20 characters.
    @Column(name = "F_TYPE", length = 20, nullable = false)
    private String type;

    @Column(name = "F_DESC", length = 200)
    private String desc;

    @Column(name = "F_TIMELIMIT")
    private Double timeLimit;

    @Column(name = "F_PROJECTNUMID", length = 40)
    private String projectNumId;

    @Column(name = "F_CASENUMID", length = 40)
    private String caseNumId;

    // This is a plain string column rather than a JPA association, so nothing here checks that a
    // revision with this id exists. Clearing or changing it does not touch any revision row.
    @Column( name = "F_ACTIVE_REV_ID", length = 40 )
    private String activeRevisionId;
    // 创建时间
    @Temporal(TemporalType.TIMESTAMP)
    @Column( name = "F_CREATETIME" )
    private Date createTime;

    // No method in this class sets either timestamp, so each holds only what a caller passed to
    // its setter.
    @Temporal(TemporalType.TIMESTAMP)
    @Column( name = "F_MODIFYTIME")
    private Date modifyTime;

    @Column( name = "F_RISKBUSINESSENABLE" )
    private Integer riskBusinessEnable;

    @Column( name = "F_RISKENABLELASTTIME" )
    private Date riskEnableLastTime;

    // Indexed on its own, and also part of the unique pair with the name, so moving a flow to
    // another path can collide with a flow of the same name already there.
    @Column( name = "F_GROUPPATH", length = 100 )
    private String groupPath;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String flowId) {
        this.id = flowId;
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
    public String getNick() {
        return nick;
    }

    @Override
    public void setNick(String nick) {
        this.nick = nick;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setType(String type) {
        this.type = type;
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
    public Double getTimeLimit() {
        return timeLimit;
    }

    @Override
    public void setTimeLimit(Double timeLimit) {
        this.timeLimit = timeLimit;
    }

    @Override
    public String getProjectNumId() {
        return projectNumId;
    }

    @Override
    public void setProjectNumId(String projectNumId) {
        this.projectNumId = projectNumId;
    }

    @Override
    public String getCaseNumId() {
        return caseNumId;
    }

    @Override
    public void setCaseNumId(String caseNumId) {
        this.caseNumId = caseNumId;
    }

    @Override
    public String getActiveRevisionId() {
        return activeRevisionId;
    }

    @Override
    public void setActiveRevisionId(String activeRevisionId) {
        this.activeRevisionId = activeRevisionId;
    }

    // Returns the stored Date object itself rather than a copy, so a caller that mutates it
    // changes this entity's state.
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
    public String getGroupPath() {
        return this.groupPath;
    }

    @Override
    public void setGroupPath(String groupPath) {
        this.groupPath = groupPath;
    }

    @Override
    public Integer getRiskBusinessEnable() {
        return riskBusinessEnable;
    }

    @Override
    public void setRiskBusinessEnable(Integer riskBusinessEnable) {
        this.riskBusinessEnable = riskBusinessEnable;
    }

    @Override
    public Date getRiskEnableLastTime() {
        return riskEnableLastTime;
    }

    @Override
    public void setRiskEnableLastTime(Date riskEnableLastTime) {
        this.riskEnableLastTime = riskEnableLastTime;
    }

    // Prints every field and shows unset ones as null; the class has no associations, so building
    // this string loads nothing further from the database.
    @Override
    public String toString() {
        return "FlowEntity{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", nick='" + nick + '\'' +
                ", type='" + type + '\'' +
                ", desc='" + desc + '\'' +
                ", timeLimit=" + timeLimit +
                ", projectNumId='" + projectNumId + '\'' +
                ", caseNumId='" + caseNumId + '\'' +
                ", activeRevisionId='" + activeRevisionId + '\'' +
                ", createTime=" + createTime +
                ", modifyTime=" + modifyTime +
                ", riskBusinessEnable=" + riskBusinessEnable +
                ", riskEnableLastTime=" + riskEnableLastTime +
                ", groupPath='" + groupPath + '\'' +
                '}';
    }
}
