package com.melnelor.flow.entities;

import java.io.Serializable;

import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.id.UUIDHexGenerator;

/**
 * Hibernate's uuid strategy for an entity whose id is not set yet; an id already set stays.
 */
public class AssignedUuidGenerator extends UUIDHexGenerator {
    @Override
    public Serializable generate(SharedSessionContractImplementor session, Object object) {
        Serializable id = session.getEntityPersister(null, object).getIdentifier(object, session);
        return id != null ? id : super.generate(session, object);
    }
}
