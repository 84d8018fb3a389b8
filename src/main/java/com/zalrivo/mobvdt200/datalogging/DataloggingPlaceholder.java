/*
 * Declares an empty class with no fields or methods.
 */
package com.zalrivo.mobvdt200.datalogging;

public class DataloggingPlaceholder {
}
