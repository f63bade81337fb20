/*
 * Node kinds a RemoteManager may target; Configuration is the only one.
 */
package com.pb.spectrum.api.remoting;

public enum NodeFilter
{
    Configuration
}
