package com.velrato.model;

import java.io.Serializable;

/**
 * Series entry of a video. No field of it is read.
 */
public class VideoDataSeriesInfo implements Serializable {
}
