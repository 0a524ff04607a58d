/*
 * Empty marker interface that declares no methods for implementers.
 */
package com.calrolin.framework.plugins;

public interface Plugin {
}
