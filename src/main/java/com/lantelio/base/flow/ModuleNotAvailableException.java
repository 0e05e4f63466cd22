package com.lantelio.base.flow;

/**
 * The flow configuration names a module that no registered module factory serves.
 */
public class ModuleNotAvailableException extends Exception {

    /**
     * Raised by LocalClientConfig when a node's module is not in the available set.
     */
    public ModuleNotAvailableException(String message) {
        super(message);
    }
}
