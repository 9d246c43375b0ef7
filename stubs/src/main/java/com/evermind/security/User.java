/*
 * Stand-in of the host server's user, written for this project: a name and a password.
 */
package com.evermind.security;

/**
 * An authenticated user of the host server.
 */
public class User {

    private String name_;
    private String password_;

    public User(String name, String password) {
        name_ = name;
        password_ = password;
    }

    public String getName() {
        return name_;
    }

    public String getPassword() {
        return password_;
    }
}
