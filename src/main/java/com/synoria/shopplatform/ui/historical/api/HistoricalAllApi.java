/*
 * Declares no members, so it places no requirement on implementers.
 */
package com.synoria.shopplatform.ui.historical.api;

public interface HistoricalAllApi {

}
