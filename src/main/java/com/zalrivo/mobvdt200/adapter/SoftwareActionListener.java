/*
 * Empty generic marker interface with one type parameter and no methods.
 */
package com.zalrivo.mobvdt200.adapter;

public interface SoftwareActionListener<Data> {
}
