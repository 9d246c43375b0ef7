/*
 * Stand-in of the host server's per-thread state, written for this project: the user the
 * current thread runs for.
 */
package com.evermind.server;

import com.evermind.security.User;

/**
 * What the host server knows of the current thread.
 */
public class ThreadState {

    private static ThreadLocal current_ = new ThreadLocal();

    private User user_;

    public ThreadState(User user) {
        user_ = user;
    }

    /**
     * @return the current thread's state, or null when it has none.
     */
    public static ThreadState getCurrentState() {
        return (ThreadState) current_.get();
    }

    /**
     * Sets the current thread's state.
     */
    public static void setCurrentState(ThreadState state) {
        current_.set(state);
    }

    public User getUser() {
        return user_;
    }
}
