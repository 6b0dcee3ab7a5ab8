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
 * QFlowRevisionEntity is a Querydsl query type for FlowRevisionEntity
 */
@Generated("com.querydsl.codegen.DefaultEntitySerializer")
public class QFlowRevisionEntity extends EntityPathBase<FlowRevisionEntity> {

    private static final long serialVersionUID = -1662433356L;

    public static final QFlowRevisionEntity flowRevisionEntity = new QFlowRevisionEntity("flowRevisionEntity");

    public final DateTimePath<java.util.Date> createTime = createDateTime("createTime", java.util.Date.class);

    public final StringPath desc = createString("desc");

    public final StringPath flowDocumentId = createString("flowDocumentId");

    public final StringPath flowId = createString("flowId");

    public final StringPath id = createString("id");

    public final StringPath modelId = createString("modelId");

    public final DateTimePath<java.util.Date> modifyTime = createDateTime("modifyTime", java.util.Date.class);

    public final StringPath name = createString("name");

    public final NumberPath<Integer> version = createNumber("version", Integer.class);

    public final StringPath wfProcessId = createString("wfProcessId");

    public QFlowRevisionEntity(String variable) {
        super(FlowRevisionEntity.class, PathMetadataFactory.forVariable(variable));
    }

    public QFlowRevisionEntity(Path<? extends FlowRevisionEntity> path) {
        super(path.getType(), path.getMetadata());
    }

    public QFlowRevisionEntity(PathMetadata metadata) {
        super(FlowRevisionEntity.class, metadata);
    }

}
