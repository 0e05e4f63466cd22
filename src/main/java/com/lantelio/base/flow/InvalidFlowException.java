package com.lantelio.base.flow;

/**
 * The flow configuration or the flow's state does not allow the step asked for.
 */
public class InvalidFlowException extends Exception {

    /**
     * Checked, so code that builds or steps a flow must handle or declare it.
     */
    public InvalidFlowException(String message) {
        super(message);
    }
}
