package com.welvalia.footballhighlight.model;

/**
 * The highlight fragments declare a list of these but never fill it.
 */
public class VideoItem {
}
