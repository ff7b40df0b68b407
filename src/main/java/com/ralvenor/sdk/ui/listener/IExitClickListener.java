/*
 * Callbacks for the three choices of an exit prompt: onCancer, onExit and onBack.
 */
package com.ralvenor.sdk.ui.listener;

public interface IExitClickListener {
    void onCancer();
    void onExit();
    void onBack();
}
