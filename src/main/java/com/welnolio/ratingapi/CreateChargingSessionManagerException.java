/*
 * Checked exception with only the implicit no-argument constructor.
 */
package com.welnolio.ratingapi;

public class CreateChargingSessionManagerException extends Exception {
}
