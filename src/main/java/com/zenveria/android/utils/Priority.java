/*
 * Turns a level into a long priority from a seed: for seed 10, IMMEDIATE gives Long.MAX_VALUE,
 * HIGH 20, NORMAL 10 and BACKGROUND -10, the order in which PrioritizedRunnable sorts them.
 */
package com.zenveria.android.utils;

/**
 * Enumerates the predefined priority levels
 */
public enum Priority {
    IMMEDIATE {
        @Override
        public long toLong(long seed) {
            return Long.MAX_VALUE;
        }
    },
    HIGH {
        @Override
        public long toLong(long seed) {
            return seed * 2L;
        }
    },
    NORMAL {
        @Override
        public long toLong(long seed) {
            return seed;
        }
    },
    BACKGROUND {
        @Override
        public long toLong(long seed) {
            return -seed;
        }
    };

    public abstract long toLong(long seed);
}
