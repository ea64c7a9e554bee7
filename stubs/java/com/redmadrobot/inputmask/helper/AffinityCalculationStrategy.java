/*
 * Stand-in for redmadrobot input-mask's com.redmadrobot.inputmask.helper.AffinityCalculationStrategy
 * (library not served by any reachable registry). Written from this project's callers.
 */
package com.redmadrobot.inputmask.helper;

/**
 * How MaskedTextChangedListener rates how well a text fits a mask, to pick the best of the
 * primary mask and the affine formats.
 */
public enum AffinityCalculationStrategy {
    /** Length of the common prefix of the typed text and the text the mask makes of it. */
    PREFIX,
    /** Characters of the typed text the mask takes in, minus the ones it has to throw away. */
    WHOLE_STRING
}
