/*
 * Stand-in of the remote J2EE servers' naming service, written for this project. Each provider
 * URL names one remote server, which runs in this process: it is created on the first look-up
 * and kept. The credentials are taken as given and recorded as the server's connected users.
 */
package com.evermind.server.rmi;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

/**
 * Initial-context factory, and the context it makes: a look-up of the management EJB's home
 * answers the server of the provider URL.
 */
public class RMIInitialContextFactory extends InitialContext implements InitialContextFactory {

    private Hashtable environment_;

    public RMIInitialContextFactory() throws NamingException {
        super(true);
    }

    private RMIInitialContextFactory(Hashtable environment) throws NamingException {
        super(true);
        environment_ = environment;
    }

    public Context getInitialContext(Hashtable environment) throws NamingException {
        return new RMIInitialContextFactory(environment);
    }

    public Object lookup(String name) throws NamingException {
        if (!"ejb/mgmt/MEJB".equals(name)) {
            throw new NameNotFoundException(name);
        }
        RemoteServer server = RemoteServer.get((String) environment_.get(Context.PROVIDER_URL));
        server.connect((String) environment_.get(Context.SECURITY_PRINCIPAL));
        return server;
    }

    public Hashtable getEnvironment() {
        return (Hashtable) environment_.clone();
    }

    public void close() {
    }
}
