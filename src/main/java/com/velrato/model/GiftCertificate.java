package com.velrato.model;

import java.io.Serializable;

/**
 * Gift certificate entry of an add-to-cart request. No field of it is set.
 */
public class GiftCertificate implements Serializable {
}
