/*
 * Runtime-retained type marker for classes persisted as nodes.
 */
package com.pb.spectrum.api.persistence;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class stored as a node of the persistence store; its @Id field keys it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface NodeEntity
{
    /**
     * No default, so every use must supply the name.
     */
    String name();
}
