package com.valnezo.pool;

/**
 * Resources that a Scene holds for its lifetime.
 */
public final class ResourcePool
{
}
