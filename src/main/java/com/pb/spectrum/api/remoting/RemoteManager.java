/*
 * Runtime-readable annotation naming where and how a remote implementation is reached.
 */
package com.pb.spectrum.api.remoting;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an interface whose implementation is served by a bean on another node of the platform.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RemoteManager
{
    /**
     * None of the five members has a default, so each use must set all of them.
     */
    String beanName();

    String contextName();

    MessageType destinationType();

    NodeFilter nodeType();

    boolean async();
}
