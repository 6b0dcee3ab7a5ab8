package com.melnelor.flow.entities;

import com.querydsl.core.annotations.Generated;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.DateTimePath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

/**
 * QFlowEntity is a Querydsl query type for FlowEntity
 */
@Generated("com.querydsl.codegen.DefaultEntitySerializer")
public class QFlowEntity extends EntityPathBase<FlowEntity> {

    private static final long serialVersionUID = 1325705721L;

    public static final QFlowEntity flowEntity = new QFlowEntity("flowEntity");

    public final StringPath activeRevisionId = createString("activeRevisionId");

    public final StringPath caseNumId = createString("caseNumId");

    public final DateTimePath<java.util.Date> createTime = createDateTime("createTime", java.util.Date.class);

    public final StringPath desc = createString("desc");

    public final StringPath groupPath = createString("groupPath");

    public final StringPath id = createString("id");

    public final DateTimePath<java.util.Date> modifyTime = createDateTime("modifyTime", java.util.Date.class);

    public final StringPath name = createString("name");

    public final StringPath nick = createString("nick");

    public final StringPath projectNumId = createString("projectNumId");

    public final NumberPath<Integer> riskBusinessEnable = createNumber("riskBusinessEnable", Integer.class);

    public final DateTimePath<java.util.Date> riskEnableLastTime = createDateTime("riskEnableLastTime", java.util.Date.class);

    public final NumberPath<Double> timeLimit = createNumber("timeLimit", Double.class);

    public final StringPath type = createString("type");

    public QFlowEntity(String variable) {
        super(FlowEntity.class, PathMetadataFactory.forVariable(variable));
    }

    public QFlowEntity(Path<? extends FlowEntity> path) {
        super(path.getType(), path.getMetadata());
    }

    public QFlowEntity(PathMetadata metadata) {
        super(FlowEntity.class, metadata);
    }

}
