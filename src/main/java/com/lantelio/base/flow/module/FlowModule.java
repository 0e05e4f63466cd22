package com.lantelio.base.flow.module;

/**
 * A step of a flow: a module screen reports how it ended through a FlowModuleResult.
 */
public interface FlowModule {

    class FlowModuleResult {

        private final Object data;
        private final Status status;

        /**
         * data is whatever the module hands on; status says whether the step succeeded.
         */
        public FlowModuleResult(Object data, Status status) {
            this.data = data;
            this.status = status;
        }

        public Status getStatus() {
            return status;
        }

        public enum Status {
            SUCCESS, FAILED
        }
    }
}
