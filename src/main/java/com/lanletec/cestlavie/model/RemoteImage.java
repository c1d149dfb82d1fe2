package com.lanletec.cestlavie.model;

/**
 * Marks an image view whose picture is to be uploaded to the server (set as its tag).
 */
public class RemoteImage {
}
