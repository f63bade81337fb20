/*
 * Single-method interface, so callers can pass a lambda such as item -> (String) item.
 */
package com.pb.spectrum.api.security;

import java.io.Serializable;

/**
 * Gives the resource id of an item, so that a collection of items can be checked against ACLs.
 */
public interface IdRetrievalStrategy
{
    Serializable getId(Object item);
}
