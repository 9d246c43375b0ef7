/*
 * Stand-in of the host application server, written for this project. It does the host's part
 * for the administration layer and no more: a thread pool, the authenticated user, and the
 * start of the topology monitor and the system MBeans.
 */
package com.evermind.server;

import com.evermind.security.User;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import oracle.oc4j.admin.ias.runtime.TopologyMonitor;
import oracle.oc4j.admin.jmx.distributed.Bootstrap;

/**
 * The host server.
 */
public class ApplicationServer {

    private static ApplicationServer instance_ = new ApplicationServer();

    private static ExecutorService pool_ = Executors.newCachedThreadPool(new ThreadFactory() {
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "ApplicationServer pool");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static ApplicationServer getInstance() {
        return instance_;
    }

    /**
     * Runs the runnable on a daemon thread of the pool.
     */
    public static void addRunnableToThreadPool(Runnable runnable) {
        pool_.execute(runnable);
    }

    /**
     * Starts the administration layer as the host does, then keeps the process alive.
     * @param args the Oracle home, the user's name and password.
     */
    public static void main(String[] args) throws InterruptedException {
        if (args.length != 3) {
            System.err.println("usage: ApplicationServer <oracle home> <user> <password>");
            System.exit(2);
        }
        ThreadState.setCurrentState(new ThreadState(new User(args[1], args[2])));
        TopologyMonitor.start(args[0]);
        Bootstrap.start();
        System.out.println("Administration MBeans ready; JMX agent port: "
                           + System.getProperty("com.sun.management.jmxremote.port", "none"));
        Thread.currentThread().join();
    }
}
