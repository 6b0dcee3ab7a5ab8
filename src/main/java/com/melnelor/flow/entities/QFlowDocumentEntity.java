package com.melnelor.flow.entities;

import com.querydsl.core.annotations.Generated;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.StringPath;

/**
 * QFlowDocumentEntity is a Querydsl query type for FlowDocumentEntity
 */
@Generated("com.querydsl.codegen.DefaultEntitySerializer")
public class QFlowDocumentEntity extends EntityPathBase<FlowDocumentEntity> {

    private static final long serialVersionUID = -953585420L;

    public static final QFlowDocumentEntity flowDocumentEntity = new QFlowDocumentEntity("flowDocumentEntity");

    public final StringPath branchId = createString("branchId");

    public final StringPath content = createString("content");

    public final StringPath id = createString("id");

    public final StringPath processAppId = createString("processAppId");

    public final StringPath processId = createString("processId");

    public final StringPath snapshotId = createString("snapshotId");

    public QFlowDocumentEntity(String variable) {
        super(FlowDocumentEntity.class, PathMetadataFactory.forVariable(variable));
    }

    public QFlowDocumentEntity(Path<? extends FlowDocumentEntity> path) {
        super(path.getType(), path.getMetadata());
    }

    public QFlowDocumentEntity(PathMetadata metadata) {
        super(FlowDocumentEntity.class, metadata);
    }

}
