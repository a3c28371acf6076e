/*
 * The three operation kinds, passed with an entity into message generation.
 */
package com.alsalor.core.extras;

public enum Op {
    CREATE, UPDATE, DELETE;
}
