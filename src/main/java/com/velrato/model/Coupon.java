package com.velrato.model;

import java.io.Serializable;

/**
 * Coupon entry of a cart. No field of it is read.
 */
public class Coupon implements Serializable {
}
