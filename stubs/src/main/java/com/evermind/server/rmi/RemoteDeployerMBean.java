/*
 * Part of the remote J2EE server stand-in, written for this project: the operations the
 * administration layer's deployer invokes on a remote server.
 */
package com.evermind.server.rmi;

import java.io.IOException;
import java.util.Map;

import javax.management.InstanceNotFoundException;

/**
 * Management interface of the remote server's deployer.
 */
public interface RemoteDeployerMBean {

    public void deploy(String name, byte[] archive, Map extraParams, boolean isRar,
                       boolean redeploy) throws IOException, InstanceNotFoundException;

    public void undeploy(String name, boolean isRar) throws InstanceNotFoundException;
}
