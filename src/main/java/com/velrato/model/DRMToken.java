package com.velrato.model;

import java.io.Serializable;

/**
 * Response of the DRM token call. No field of it is read.
 */
public class DRMToken implements Serializable {
}
