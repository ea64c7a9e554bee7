/*
 * Empty interface that declares no methods or constants.
 */
package com.ib.xmlshop.rework.core.domain;

public interface MainAppInteractor {
}
