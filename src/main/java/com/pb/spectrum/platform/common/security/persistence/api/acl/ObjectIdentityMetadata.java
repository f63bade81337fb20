/*
 * Copies an identity's type and identifier into a persisted form that keeps ObjectIdentityImpl's
 * equality.
 */
package com.pb.spectrum.platform.common.security.persistence.api.acl;

import org.springframework.security.acls.domain.ObjectIdentityImpl;
import org.springframework.security.acls.model.ObjectIdentity;

/**
 * Persisted identity of a secured resource: its type and identifier. Equal to any
 * {@code ObjectIdentityImpl} of the same type and identifier, so either can key a lookup.
 */
public class ObjectIdentityMetadata extends ObjectIdentityImpl
{
    public ObjectIdentityMetadata(ObjectIdentity identity)
    {
        // identity must not be null: getType on null throws NullPointerException before the super
        // constructor runs.
        super(identity.getType(), identity.getIdentifier());
    }
}
