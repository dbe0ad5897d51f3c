/*
 * Marker type with no methods, so request lists can hold different line item classes under one
 * element type.
 */
package com.velrato.model;

public interface IAddToCartLineItem {
}
