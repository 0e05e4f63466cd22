package com.lantelio.base.ui.mvp;

/**
 * Marks the presenter of a flow module's screen.
 */
public interface FlowModulePresenter {
}
